/*
 * Asks the server which open and close digits are already used for this mobile and the activity's
 * game, then hands both lists to the activity on the main thread and has it apply them and refresh
 * its views; errors are only logged.
 */
package unnamed

import com.qualatix.ui.SingleDigitBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchUsedDigitsFromServer(mobile: String, activity: SingleDigitBulkActivity) {
    try {
        val api = ApiClient.service()
        val params = mapOf("mobile" to mobile, "game_name" to activity.gameName)
        val response = api.usedDigits(params)
        if (response.isSuccess && response.data?.isValid == true) {
            val payload = response.data.payload
            withContext(Dispatchers.Main) {
                // A missing payload or list becomes an empty list, so earlier used digits are
                // cleared rather than kept.
                val openDigits = payload?.openDigits ?: emptyList()
                activity.usedOpenDigits = openDigits.toList()
                val closeDigits = payload?.closeDigits ?: emptyList()
                activity.usedCloseDigits = closeDigits.toList()
                activity.applyUsedDigits()
                activity.updateUi()
            }
        }
    } catch (e: Exception) {
        android.util.Log.e("SingleDigitBulk", "Failed to fetch used digits", e)
    }
}
