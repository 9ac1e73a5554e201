/*
 * Submits a batch of single-digit bids from SingleDigitBulkActivity after a balance check. It
 * reads the user's available balance and stops with an error toast if that is below totalAmount;
 * otherwise it posts each bid in list order and stops at the first failure. Every exit path
 * re-enables btnSubmit and restores its label on the main thread, and only a run with no failed
 * bid closes the activity.
 */
package unnamed

import com.qualatix.R
import com.qualatix.ui.SingleDigitBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SingleDigitBulkActivity.submitBids(
    mobile: String,
    totalAmount: Double,
    activity: SingleDigitBulkActivity
) {
    try {
        // Step 1: Check balance first
        val balanceResponse = com.qualatix.api.ApiClient.api().getBalance(
            mapOf("mobile" to mobile)
        )
        
        // Stays 0.0 when the balance could not be read
        var availableBalance = 0.0
        if (balanceResponse.isSuccessful) {
            val balanceData = balanceResponse.data
            if (balanceData != null && balanceData.status == true) {
                // Commas are stripped so a value like "1,250.50" parses to 1250.5; a missing or
                // unparseable value leaves 0.0, which fails the check for any positive total.
                availableBalance = balanceData.information?.available?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            }
        }

        // Check if balance is sufficient
        if (availableBalance < totalAmount) {
            withContext(Dispatchers.Main) {
                btnSubmit.isEnabled = true
                btnSubmit.text = getString(R.string.bet_submit_bids)
                
                Toasty.error(this@submitBids,
                    "Insufficient balance. Available: ₹${String.format("%.2f", availableBalance)}")
            }
            return
        }
        
        // Step 2: Place bids if balance is sufficient
        var errorMsg: String? = null
        
        for (bid in bids) {
            val payload = mutableMapOf<String, Any>(
                "mobile" to mobile,
                "game_name" to gameName,
                "game_type" to gameType.toString(),
                "amount" to bid.amount,
                "session" to bid.session
            )
            
            // Any type other than exactly "Open", including a different case, sends the digit as
            // close_digit.
            if (bid.type == "Open") {
                payload["open_digit"] = bid.digit
            } else {
                payload["close_digit"] = bid.digit
            }
            
            val response = com.qualatix.api.ApiClient.api().placeBid(payload)
            val (success, message) = parseResponse(activity, response)
            
            if (!success) {
                errorMsg = message ?: "Failed to place bid"
                // Bids placed before the failing one stay placed, and the remaining bids are never
                // sent.
                break
            }
        }
        
        withContext(Dispatchers.Main) {
            btnSubmit.isEnabled = true
            btnSubmit.text = getString(R.string.bet_submit_bids)
            
            if (errorMsg == null) {
                showSuccessMessage(getString(R.string.bet_placed_success))
                finish()
            } else {
                Toasty.error(this@submitBids,errorMsg)
            }
        }
        
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            btnSubmit.isEnabled = true
            btnSubmit.text = getString(R.string.bet_submit_bids)
            // Any exception from the balance call or any bid call lands here, after which the
            // button is restored.
            Toasty.error(this@submitBids,"Error: ${e.message}")
        }
    }
}
