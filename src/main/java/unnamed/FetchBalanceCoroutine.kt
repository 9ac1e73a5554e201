/*
 * Refreshes the balance shown by a JodiActivity. It queries the balance for a mobile number and
 * parses the amount into activity.balance. It then updates balanceText on the main thread.
 * FetchBalanceCoroutine wraps the same call as a SuspendBlock.
 */
package unnamed

import com.qualatix.ui.JodiActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchBalanceCoroutine(mobile: String, activity: JodiActivity) {
    try {
        val response = ApiClient.apiService().getBalance(mapOf("mobile" to mobile))
        if (response.isSuccessful && response.data?.hasBalance == true) {
            // Commas are stripped before parsing, so "1,250.50" becomes 1250.5; a missing or
            // unparsable value stores 0.0.
            activity.balance = response.data!!.info()?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            withContext(Dispatchers.Main) {
                activity.balanceText.text = "₹${String.format("%.0f", activity.balance)}"
            }
        }
    } catch (e: Exception) {
        // Silent fail for balance refresh
    }
}

/** JodiActivity starts the fetch through CoroutineUtils.launch; the third argument is unused. */
class FetchBalanceCoroutine(private val mobile: String, private val activity: JodiActivity, unused: Any?) : SuspendBlock {
    override suspend fun run() = fetchBalanceCoroutine(mobile, activity)
}
