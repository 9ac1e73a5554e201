/*
 * Fetches the passbook history for a mobile number and date, then renders it with the given
 * balance on the main thread; failures are swallowed.
 */
package unnamed

import com.qualatix.ui.PassbookActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PassbookActivity.fetchFundHistory(mobile: String, date: String, balance: Double) {
    try {
        val api = ApiClient.service()
        val response = api.fetchHistory(mapOf("mobile" to mobile, "date" to date))
        withContext(Dispatchers.Main) { renderFundHistory(response, balance) }
    } catch (e: Exception) {
        // Failures are ignored; the screen keeps its current state
    }
}
