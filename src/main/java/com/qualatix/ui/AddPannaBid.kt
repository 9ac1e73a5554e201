/*
 * Validates a panna bid's points, then appends it to the shared bid list and adapter, clears the
 * inputs and confirms with a toast.
 */
package com.qualatix.ui

import com.qualatix.R
import unnamed.BidEntry
import unnamed.ToastUtils

internal suspend fun PannaActivity.addPannaBid(
    pointsInt: Int,
    selectedPanaNumber: String
) {
    // Settings are refreshed first so the points check uses current values; a failed check shows
    // its message and adds nothing.
    settingsManager.refresh()
    val settingsCheck = settingsManager.checkBidPoints(pointsInt)
    if (!settingsCheck.isValid) {
        ToastUtils.show(this, settingsCheck.message)
        return
    }

    val now = System.currentTimeMillis()

    // Add to RecyclerView list
    val bid = BidEntry(pointsInt, now.toString(), selectedPanaNumber, session)
    bids.add(bid)
    bidsAdapter.notifyItemInserted(bids.size - 1)

    etPana.text.clear()
    etPoints.text.clear()
    clearFields()

    showToast(getString(R.string.bet_toast_bid_added_pana_fmt, selectedPanaNumber))
}
