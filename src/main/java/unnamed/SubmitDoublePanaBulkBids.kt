/*
 * Checks the wallet balance, then places one bid for each pana in activity.bids, one request at a
 * time, and stops at the first failure. Afterwards, on the main thread, it re-enables the submit
 * button and reports either full success, partial success or the error.
 */
package unnamed

import com.qualatix.R
import com.qualatix.ui.DoublePanaBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitBids(
    mobile: String, totalBid: Int, activity: DoublePanaBulkActivity, bidAmount: Int
) {
    try {
        val balanceResponse = ApiClient.service().getBalance(mapOf("mobile" to mobile))
        // The balance stays 0.0 when the response fails, is invalid, or holds an unparseable
        // value. Commas are stripped first, so "1,250.50" parses as 1250.5.
        var validBalance = 0.0
        if (balanceResponse.isSuccess && balanceResponse.data?.isValid == true) {
            validBalance = balanceResponse.data.data?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
        }

        // With a balance of 1250.5 and totalBid of 1300, the submission is rejected before any bid
        // is sent, and the button is restored so the user can retry.
        if (validBalance < totalBid) {
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = activity.getString(R.string.bet_submit_bids)
                ToastUtils.showToast(activity, "Insufficient balance. Available: ₹${String.format("%.2f", validBalance)}")
            }
            return
        }

        var errorMessage: String? = null
        var successCount = 0

        for (panaNumber in activity.bids) {
            val bidRequest = mutableMapOf<String, Any>(
                "mobile" to mobile,
                "game_name" to activity.gameName,
                "game_type" to activity.gameType.toString(),
                "amount" to bidAmount.toDouble(),
                "session" to activity.session.lowercase()
            )
            // The pana goes under open_panna when the session name contains "Open", otherwise
            // under close_panna; the session itself is always sent lowercased.
            if (activity.session.contains("Open")) {
                bidRequest["open_panna"] = panaNumber
            } else {
                bidRequest["close_panna"] = panaNumber
            }

            val response = ApiClient.service().placeBid(bidRequest)
            val parsed = DoublePanaBulkActivity.parseResponse(activity, response)
            if (parsed.first) {
                successCount++
            } else {
                errorMessage = parsed.second ?: "Failed to place bid"
                // Stops the remaining bids after the first rejection. Bids already accepted stay
                // counted in successCount.
                break
            }
        }

        withContext(Dispatchers.Main) {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = activity.getString(R.string.bet_submit_bids)
            // The activity finishes only when every bid succeeded. After a partial run, for
            // example 3 accepted and then a failure, the toast reads "3 bids placed. Error: …".
            if (errorMessage == null) {
                activity.showMessage(activity.getString(R.string.bet_placed_success_count, successCount))
                activity.finish()
            } else {
                if (successCount > 0) {
                    ToastUtils.showToast(activity, "$successCount bids placed. Error: $errorMessage")
                } else {
                    ToastUtils.showToast(activity, errorMessage)
                }
            }
        }
    } catch (e: Exception) {
        // Exceptions from the balance or bid calls land here, and the button is restored so the
        // user can submit again.
        withContext(Dispatchers.Main) {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = activity.getString(R.string.bet_submit_bids)
            ToastUtils.showToast(activity, "Error: ${e.message}")
        }
    }
}
