/*
 * Checks the balance against the required amount, then places each bid in MotorActivity.bids one
 * request at a time and stops at the first rejection. Network calls run in the caller's coroutine
 * context, and every UI change is switched to the main dispatcher. All three outcomes (too little
 * balance, loop finished, exception) re-enable the submit button and restore its label.
 */
package unnamed

import com.qualatix.R
import com.qualatix.ui.MotorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MotorActivity.submitBids(mobile: String, requiredAmount: Double) {
    try {
        val balanceResponse = ApiClient.service().getBalance(mapOf("mobile" to mobile))
        // A failed or invalid balance response counts as 0.0, so any positive requiredAmount is
        // then treated as insufficient.
        val currentBalance =
            if (balanceResponse.isSuccess && balanceResponse.data?.isValid() == true) balanceResponse.data.info()?.balance?.replace(",", "")?.toDoubleOrNull()
                ?: 0.0 else 0.0
        if (currentBalance < requiredAmount) {
            withContext(Dispatchers.Main) {
                btnSubmit.isEnabled = true
                btnSubmit.text = getString(R.string.bet_submit_bids)
                ToastUtils.showMessage(this@submitBids, "Insufficient balance. Available: ₹${"%.2f".format(currentBalance)}")
            }
            return
        }

        var allSuccess = true
        var errorMessage: String? = null

        for (bid in bids) {
            val bidParams = mutableMapOf<String, Any>(
                "mobile" to mobile,
                "game_name" to gameName,
                "game_type" to gameTypeId.toString(),
                "amount" to bid.amount.toDouble(),
                "session" to bid.type.lowercase()
            )
            // A type containing "Open" sends the number as open_panna; any other type sends it as
            // close_panna.
            if (bid.type.contains("Open")) {
                bidParams["open_panna"] = bid.number
            } else {
                bidParams["close_panna"] = bid.number
            }

            val response = ApiClient.service().placeBid(bidParams)
            val (isSuccess, message) = MotorActivity.parseSubmitResponse(this, response)

            if (!isSuccess) {
                allSuccess = false
                errorMessage = message ?: "Failed to place bid"
                // Bids placed earlier in the loop have already been sent when this stops, and only
                // this first error is shown.
                break
            }
        }

        withContext(Dispatchers.Main) {
            btnSubmit.isEnabled = true
            btnSubmit.text = getString(R.string.bet_submit_bids)
            if (allSuccess) {
                showToast(getString(R.string.bet_placed_success))
                finish()
            } else {
                errorMessage?.let { ToastUtils.showMessage(this@submitBids, it) }
            }
        }

    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            btnSubmit.isEnabled = true
            btnSubmit.text = getString(R.string.bet_submit_bids)
            ToastUtils.showMessage(this@submitBids, "Error: ${e.message}")
        }
    }
}
