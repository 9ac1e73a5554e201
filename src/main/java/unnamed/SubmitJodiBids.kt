/*
 * Checks that the server balance covers the total, then places the activity's bids one request at
 * a time and stops at the first rejection. Every exit path re-enables the submit button and
 * restores its label on the main thread. Full success shows a toast and finishes the activity,
 * while a low balance, a rejected bid or an exception only shows a toast.
 */
package unnamed

import com.qualatix.R
import com.qualatix.ui.JodiActivity

internal suspend fun JodiActivity.submitBids(mobile: String, totalAmount: Double) {
    try {
        val api = ApiClient.service()
        val balanceRes = api.balance(mapOf("mobile" to mobile))
        // If the balance call fails, the balance stays 0.0, so any positive total is reported as
        // insufficient.
        var currentBalance = 0.0
        if (balanceRes.isSuccess && balanceRes.data?.isValid == true) {
            currentBalance = balanceRes.data.info?.amount?.replace(",", "")?.toDoubleOrNull() ?: 0.0
        }

        if (currentBalance < totalAmount) {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                submitButton.isEnabled = true
                submitButton.text = getString(R.string.bet_submit_bids)
                ToastUtils.show(this@submitBids, "Insufficient balance. Available: ₹${String.format("%.2f", currentBalance)}")
            }
            return
        }

        // Place bids one by one
        var errorMessage: String? = null
        for (bid in bids) {
            // Every bid is sent as an open-session request with its openDigit; nothing here
            // reverts bids placed before a later one fails.
            val params = mutableMapOf<String, Any>(
                "mobile" to mobile,
                "game_name" to gameName,
                "game_type" to gameKind.toString(),
                "amount" to bid.amount,
                "session" to "open",
                "open_digit" to bid.openDigit
            )
            val response = api.placeBid(params)
            val (success, message) = JodiActivity.toStatusPair(this@submitBids, response)
            if (!success) {
                errorMessage = message ?: "Failed to place bid"
                break
            }
        }

        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            submitButton.isEnabled = true
            submitButton.text = getString(R.string.bet_submit_bids)
            if (errorMessage == null) {
                showToast(getString(R.string.bet_placed_success))
                finish()
            } else {
                ToastUtils.show(this@submitBids, errorMessage)
            }
        }
    } catch (e: Exception) {
        // Exceptions from the balance or bid calls land here, so the button is restored and the
        // exception's message is shown.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            submitButton.isEnabled = true
            submitButton.text = getString(R.string.bet_submit_bids)
            ToastUtils.show(this@submitBids, "Error: ${e.message}")
        }
    }
}
