/*
 * Places every bid in the activity's list one at a time, each as its own placeBid request, and
 * counts successes and failures; the bids that succeed are kept by object in a separate list.
 * After the loop it switches to the main thread once to re-enable the submit button and report the
 * outcome. The outcome also decides how the activity's bid list, adapter, totals and balance are
 * refreshed.
 */
package com.qualatix.ui

import android.widget.Toast
import com.qualatix.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ApiClient
import unnamed.ToastUtils

/**
 * Network calls run on the caller's dispatcher, and only the closing UI block is moved to Main.
 */
suspend fun submitBids(activity: FullSangamActivity, mobile: String) {
    var successCount = 0
    var failureCount = 0
    val placed = mutableListOf<FullSangamActivity.FullSangamBid>()
    activity.bids.forEach { bid ->
        try {
            // Every bid is sent with game_type "7" and session "open"; only points and the two
            // pannas change per bid.
            val params = mapOf(
                "mobile" to mobile,
                "game_name" to activity.gameName,
                "game_type" to "7",
                "amount" to bid.points,
                "session" to "open",
                "open_panna" to bid.openPanna,
                "close_panna" to bid.closePanna
            )
            val response = ApiClient.service().placeBid(params)
            // Only the first value of the pair from parseResult decides whether this bid counts as
            // placed.
            if (activity.parseResult(response).first) {
                successCount++
                placed.add(bid)
            } else {
                failureCount++
            }
        } catch (e: Exception) {
            // A thrown error counts as one failure, and the loop carries on with the remaining
            // bids.
            failureCount++
            e.printStackTrace()
        }
    }
    withContext(Dispatchers.Main) {
        activity.submitButton.isEnabled = true
        activity.submitButton.text = activity.getString(R.string.bet_submit_bids)
        // failureCount == 0 is checked first, so an empty bid list (0 successes, 0 failures) shows
        // "All 0 bids placed successfully!".
        when {
            failureCount == 0 -> {
                Toast.makeText(
                    activity,
                    "All $successCount bids placed successfully!",
                    Toast.LENGTH_LONG
                ).show()
                // The list is cleared when every bid succeeded. On partial success only the
                // refused bids stay listed, so a retry does not place the others again.
                activity.bids.clear()
                activity.bidsAdapter.notifyDataSetChanged()
                activity.updateTotals()
                activity.fetchBalance()
            }
            successCount > 0 -> {
                ToastUtils.show(
                    activity,
                    "$successCount bids placed, $failureCount failed"
                )
                // Removal compares by identity, so of two equal-looking bids only the one actually
                // placed is removed.
                activity.bids.removeAll { bid -> placed.any { it === bid } }
                activity.bidsAdapter.notifyDataSetChanged()
                activity.updateTotals()
                activity.fetchBalance()
            }
            else -> {
                // Nothing was placed, so the list is left as is for a full retry.
                Toast.makeText(activity, "Failed to place bids. Please try again.", Toast.LENGTH_LONG).show()
            }
        }
    }
}
