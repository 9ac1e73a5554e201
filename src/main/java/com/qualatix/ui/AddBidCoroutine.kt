/*
 * Checks the points against freshly loaded settings; if allowed, it appends the bid, updates the
 * list and summary and clears both inputs, otherwise it only shows the refusal message.
 */
package com.qualatix.ui

import com.qualatix.R
import unnamed.Bid
import unnamed.ToastUtils

suspend fun addBidCoroutine(activity: JodiActivity, points: Int, jodi: String) {
    activity.settingsManager.loadSettings()
    val check = activity.settingsManager.validateBid(points)
    if (!check.allowed) {
        ToastUtils.show(activity, check.message)
        return
    }
    val id = System.currentTimeMillis().toString()
    activity.bids.add(Bid(points, id, jodi))
    // The new bid was just appended, so its index is size minus one.
    activity.bidsAdapter.notifyItemInserted(activity.bids.size - 1)
    activity.jodiInput.text.clear()
    activity.pointsInput.text.clear()
    activity.updateBidSummary()
    activity.showToast(activity.getString(R.string.bid_added))
}
