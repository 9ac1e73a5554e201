/*
 * Places each queued half-sangam bid through the API one at a time, counting successes and
 * failures and remembering which bids went through. A bid counts as failed when the parsed
 * result's first value is false or when the call throws; a failure does not stop the loop.
 * Afterwards, on the main thread, the submit button is re-enabled and the counts decide whether
 * the list is cleared, trimmed to the failed bids, or left intact.
 */
package com.qualatix.ui

import com.qualatix.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ApiClient
import unnamed.ToastUtils

suspend fun submitBidsCoroutine(activity: HalfSangamActivity, mobile: String) {
    var successCount = 0
    var failCount = 0
    val placed = mutableListOf<HalfSangamActivity.HalfSangamBid>()

    for (bid in activity.bids) {
        try {
            // Game type goes out as the string "6", points as a Double and the session in lower
            // case.
            val params = mutableMapOf<String, Any>(
                "mobile" to mobile,
                "game_name" to activity.gameName,
                "game_type" to "6",
                "amount" to bid.points.toDouble(),
                "session" to bid.session.lowercase()
            )

            // For Open session: open_digit + close_panna
            // For Close session: open_panna + close_digit
            if (bid.session == "Open") {
                params["open_digit"] = bid.digit
                params["close_panna"] = bid.panna
            } else {
                params["open_panna"] = bid.panna
                params["close_digit"] = bid.digit
            }

            val response = ApiClient.getService().placeBid(params)
            val result = activity.parseApiResult(response)
            if (result.first) {
                successCount++
                placed.add(bid)
            } else {
                failCount++
            }
        } catch (e: Exception) {
            failCount++
            e.printStackTrace()
        }
    }

    // UI Updates must run on Main thread
    withContext(Dispatchers.Main) {
        activity.btnSubmit.isEnabled = true
        activity.btnSubmit.text = activity.getString(R.string.bet_submit_bids)

        if (failCount == 0) {
            android.widget.Toast.makeText(activity, "All $successCount bids placed successfully!", android.widget.Toast.LENGTH_LONG).show()
            // Clear bids and refresh
            activity.bids.clear()
            activity.bidsAdapter.notifyDataSetChanged()
            activity.refreshTotals()
            activity.fetchBalance()
        } else if (successCount > 0) {
            ToastUtils.show(activity, "$successCount bids placed, $failCount failed")
            // Only the refused bids stay listed, so a retry does not place the others again.
            activity.bids.removeAll { bid -> placed.any { it === bid } }
            activity.bidsAdapter.notifyDataSetChanged()
            activity.refreshTotals()
            activity.fetchBalance()
        } else {
            android.widget.Toast.makeText(activity, "Failed to place bids. Please try again.", android.widget.Toast.LENGTH_LONG).show()
        }
    }
}
