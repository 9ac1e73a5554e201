/*
 * Submits every entry in bidItems for the activity's gameName and session, all with the same
 * amount. It first reads the user's balance and stops if that is below minimumBalance. Otherwise
 * it places the bids one by one and stops at the first failure. Every outcome re-enables btnSubmit
 * and restores its label on Dispatchers.Main. Full success shows a count and finishes the
 * activity. A failure reports how many bids were placed and calls onBidsFailed.
 */
package unnamed

import com.qualatix.R
import com.qualatix.ui.SPDPTPActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SPDPTPActivity.submitBids(mobile: String, minimumBalance: Int, amount: Int) {
        try {
            val api = ApiClient.apiService()

            // Get balance
            val balanceResponse = api.getBalance(mapOf("mobile" to mobile))
            var balance = 0.0
            if (balanceResponse.isSuccessful) {
                val balData = balanceResponse.data
                if (balData != null && balData.isSuccess) {
                    val info = balData.info
                    if (info != null) {
                        // The balance arrives as text with thousands separators, so "1,250.50"
                        // becomes 1250.5. A missing or unparsable value gives 0.0, as does any
                        // failed balance call. With minimumBalance above 0, those cases take the
                        // insufficient-balance branch.
                        balance = info.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                    }
                }
            }

            // Only minimumBalance is checked, not the total of all bids; this is meant.
            if (balance < minimumBalance) {
                withContext(Dispatchers.Main) {
                    btnSubmit.isEnabled = true
                    btnSubmit.text = getString(R.string.bet_submit_bids)
                    ToastUtils.show(this@submitBids, "Insufficient balance. Available: ₹${String.format("%.2f", balance)}")
                }
                // Returns before any bid is sent.
                return
            }

            // Place bids
            var successCount = 0
            var errorMsg: String? = null

            for (bid in bidItems) {
                val bidRequest = mutableMapOf<String, Any>(
                    "mobile" to mobile,
                    "game_name" to gameName,
                    "game_type" to bid.type.toString(),
                    "amount" to amount.toDouble(),
                    "session" to session.lowercase()
                )

                // The number goes under open_panna when session contains "Open" in any case,
                // otherwise under close_panna. For example, session "Open" sends session "open"
                // with open_panna.
                val isOpen = session.contains("Open", ignoreCase = true)
                if (isOpen) {
                    bidRequest["open_panna"] = bid.number
                } else {
                    bidRequest["close_panna"] = bid.number
                }

                val bidResponse = api.placeBid(bidRequest)
                // The result is destructured into a success flag and an optional error message.
                val (bidSuccess, bidError) = processBidResponse(bidResponse)

                if (bidSuccess) {
                    successCount++
                } else {
                    errorMsg = bidError ?: "Failed to place bid"
                    // Later bids are left unsent and earlier ones are not undone here. With three
                    // items and a failure on the second, successCount is 1 and the third is never
                    // sent.
                    break
                }
            }

            withContext(Dispatchers.Main) {
                btnSubmit.isEnabled = true
                btnSubmit.text = getString(R.string.bet_submit_bids)

                // errorMsg stays null only if every bid succeeded. That includes an empty
                // bidItems, which shows a count of 0 and finishes.
                if (errorMsg == null) {
                    val msg = getString(R.string.bet_placed_success_count, successCount)
                    showMessage(msg)
                    finish()
                } else {
                    if (successCount > 0) {
                        ToastUtils.show(this@submitBids, "$successCount bids placed. Error: $errorMsg")
                    } else {
                        ToastUtils.show(this@submitBids, errorMsg)
                    }
                    onBidsFailed(successCount)
                }
            }
        } catch (e: Exception) {
            // Exceptions from the balance or bid calls end here, after any bids already placed. No
            // count is shown and onBidsFailed is not called.
            withContext(Dispatchers.Main) {
                btnSubmit.isEnabled = true
                btnSubmit.text = getString(R.string.bet_submit_bids)
                ToastUtils.show(this@submitBids, "Error: ${e.message}")
            }
        }
    }
