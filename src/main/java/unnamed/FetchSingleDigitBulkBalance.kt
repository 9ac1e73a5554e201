/*
 * Fetches the balance for a mobile number, stores it on the activity and shows it in whole rupees
 * on the main thread; any failure leaves both unchanged.
 */
package unnamed

import com.qualatix.ui.SingleDigitBulkActivity

internal suspend fun fetchBalance(mobile: String, activity: SingleDigitBulkActivity) {
    try {
        val api = ApiClient.service()
        val response = api.balance(mapOf("mobile" to mobile))
        if (response.isSuccess && response.data?.isValid == true) {
            // Commas are stripped, so "1,250" parses as 1250.0; a missing or unparsable amount
            // becomes 0.0.
            activity.balance = response.data.info?.amount?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                activity.tvBalance.text = "₹${String.format("%.0f", activity.balance)}"
            }
        }
    } catch (e: Exception) {
        // Ignore balance fetch error
    }
}
