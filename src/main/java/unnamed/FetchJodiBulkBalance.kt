/*
 * Fetches the balance for a mobile number and shows it on a JodiBulkActivity; FetchJodiBulkBalance
 * wraps that suspend call as a SuspendBlock so it can be run as one unit.
 */
package unnamed

import com.qualatix.ui.JodiBulkActivity
import kotlinx.coroutines.Dispatchers

private suspend fun JodiBulkActivity.fetchBalance(mobile: String) {
        try {
            val response = ApiClient.service().getBalance(
                mapOf(
                    "mobile" to mobile
                )
            )
            if (response.isSuccess && response.data?.isValid() == true) {
                // Commas are stripped before parsing, so "1,250.50" becomes 1250.5; a missing or
                // unparseable value gives 0.0.
                balance = response.data.info()?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                kotlinx.coroutines.withContext(Dispatchers.Main) {
                    balanceView.text = "₹${String.format("%.0f", balance)}"
                }
            }
        } catch (e: Exception) {
            // Silent failure for balance fetch
        }
    }

/** JodiBulkActivity starts the fetch through CoroutineUtils.launch; the third argument is unused. */
class FetchJodiBulkBalance(private val mobile: String, private val activity: JodiBulkActivity, unused: Any?) : SuspendBlock {
    override suspend fun run() = activity.fetchBalance(mobile)
}
