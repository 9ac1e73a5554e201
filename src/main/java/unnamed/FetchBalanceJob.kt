/*
 * Reads the wallet balance for a mobile number and shows it on a MotorActivity. FetchBalanceJob is
 * a SuspendBlock whose run simply calls the private suspend function. Any failed response, invalid
 * data or exception ends the job with the activity untouched.
 */
package unnamed

import com.qualatix.ui.MotorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun fetchBalanceJob(mobile: String, activity: MotorActivity) {
    try {
        val response = ApiClient.apiService().getBalance(
            mapOf("mobile" to mobile)
        )

        if (!response.isSuccess) {
            return
        }

        val data = response.data ?: return
        if (!data.isValid) {
            return
        }

        // Commas are stripped before parsing, so "1,249.70" becomes 1249.7; a missing or
        // unparsable amount stores 0.0.
        activity.balance =
            data.balance?.amount
                ?.replace(",", "")
                ?.toDoubleOrNull()
                ?: 0.0

        // The view is changed on the main thread; "%.0f" drops decimals with rounding, so 1249.7
        // shows as ₹1250.
        withContext(Dispatchers.Main) {
            activity.tvBalance.text = "₹" + "%.0f".format(activity.balance)
        }
    } catch (e: Exception) {
    }
}

/** MotorActivity starts the fetch through CoroutineUtils.launch; the third argument is unused. */
class FetchBalanceJob(private val mobile: String, private val activity: MotorActivity, unused: Any?) : SuspendBlock {
    override suspend fun run() = fetchBalanceJob(mobile, activity)
}
