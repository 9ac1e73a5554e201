/*
 * Places every bid held by a SingleDigitActivity after checking that the balance covers
 * requiredAmount. A short balance stops submission before any bid is sent. The bids are then
 * posted one at a time, and the loop stops at the first failure. The early return, the final
 * result and the catch block each re-enable btnSubmit and restore its label on the main thread.
 */
package unnamed

import com.qualatix.R
import com.qualatix.ui.SingleDigitActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun submitBidsCoroutine(mobile: String, requiredAmount: Double, activity: SingleDigitActivity) {
    try {
        val balanceResponse = ApiClient.apiService().getBalance(mapOf("mobile" to mobile))
        var availableBalance = 0.0

        if (balanceResponse.isSuccessful) {
            balanceResponse.data?.takeIf { it.hasBalance }?.let { data ->
                availableBalance = data.info()?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            }
        }

        // A failed response, or one without a balance, leaves availableBalance at 0.0, so any
        // positive requiredAmount is rejected here.
        if (availableBalance < requiredAmount) {
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = activity.getString(R.string.bet_submit_bids)
                MessageHelper.showError(activity, "Insufficient balance. Available: ₹${String.format("%.2f", availableBalance)}")
            }
            return
        }

        var error: String? = null
        for (bid in activity.bids) {
            val bidData = mutableMapOf<String, Any>(
                "mobile" to mobile,
                "game_name" to activity.gameName,
                "game_type" to activity.gtype.toString(),
                "amount" to bid.amount,
                "session" to bid.session
            )
            // Bid types containing "Open" send the digit as open_digit; every other type sends it
            // as close_digit.
            if (bid.type.contains("Open")) {
                bidData["open_digit"] = bid.digit
            } else {
                bidData["close_digit"] = bid.digit
            }
            val responseData = ApiClient.apiService().placeBid(bidData)
            val (success, message) = activity.toStatusPair(responseData)
            // Bids placed before the failing one are not undone here; the loop only stops and
            // keeps the message for display.
            if (!success) {
                error = message ?: "Failed to place bid"
                break
            }
        }

        withContext(Dispatchers.Main) {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = activity.getString(R.string.bet_submit_bids)
            if (error == null) {
                activity.showToast(activity.getString(R.string.bet_placed_success))
                activity.finish()
            } else {
                MessageHelper.showError(activity, error)
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = activity.getString(R.string.bet_submit_bids)
            MessageHelper.showError(activity, "Error: ${e.message}")
        }
    }
}
