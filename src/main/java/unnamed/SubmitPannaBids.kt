/*
 * Checks the user's balance against the total stake, then sends the PannaActivity's bid entries
 * one request at a time and reports the result on the main thread. Network calls run in the
 * calling coroutine's context, and only the UI updates switch to Dispatchers.Main. Every exit path
 * enables btnSubmit again and restores its label.
 */
package unnamed

import com.qualatix.R
import com.qualatix.ui.PannaActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitBidsJob(mobile: String, totalAmount: Double, activity: PannaActivity) {
    try {
        val balResponse = ApiClient.apiService().getBalance(
            mapOf("mobile" to mobile)
        )

        // A failed or invalid balance response leaves 0.0, so any positive total is refused.
        var availableBalance = 0.0
        if (balResponse.isSuccess) {
            val data = balResponse.data
            if (data?.isValid == true) {
                availableBalance =
                    data.balance?.amount?.replace(",", "")?.toDoubleOrNull() ?: 0.0
            }
        }

        // For example, with 500.0 available and a total of 600.0, the toast reads "Available:
        // ₹500.00" and no bid is sent.
        if (availableBalance < totalAmount) {
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.text = activity.getString(R.string.bet_submit_bids)
                ToastUtils.show(activity, "Insufficient balance. Available: \u20B9${String.format("%.2f", availableBalance)}")
            }
            return
        }

        // Remains null only if every entry succeeded. With an empty bidEntries list, no request is
        // sent and the success path runs.
        var lastError: String? = null

        // Stops at the first bid that fails
        for (bidEntry in activity.bidEntries) {
            // Build the request body for this bid
            val bidBody = mutableMapOf<String, Any>(
                "mobile" to mobile,
                "game_name" to activity.gameName,
                "game_type" to activity.gameType.toString(),
                "amount" to bidEntry.amount.toDouble(),
                "session" to bidEntry.type.lowercase()
            )

            // Add either open_panna or close_panna based on the type
            if (bidEntry.type.contains("Open")) {
                // A type such as "Open" sets open_panna. Any other type, including "Close", sets
                // close_panna. The session field is the type in lowercase.
                bidBody["open_panna"] = bidEntry.digits
            } else {
                bidBody["close_panna"] = bidEntry.digits
            }

            val response = ApiClient.apiService().placeBid(bidBody)
            // The first value is the success flag and the second is an optional error message.
            val result = PannaActivity.parseSuccessResponse(activity, response)

            if (!result.first) {
                lastError = result.second ?: "Failed to place bid"
                // Bids already placed stay placed, and the remaining entries are skipped.
                break
            }
        }

        withContext(Dispatchers.Main) {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = activity.getString(R.string.bet_submit_bids)

            if (lastError == null) {
                activity.showToast(activity.getString(R.string.bet_placed_success))
                // The activity closes only after every bid has succeeded.
                activity.finish()
            } else {
                ToastUtils.show(activity, lastError!!)
            }
        }
    } catch (e: Exception) {
        // An exception here can occur after some bids were already placed, and those bids are not
        // undone.
        withContext(Dispatchers.Main) {
            activity.btnSubmit.isEnabled = true
            activity.btnSubmit.text = activity.getString(R.string.bet_submit_bids)
            ToastUtils.show(activity, "Error: ${e.message}")
        }
    }
}
