/*
 * Follows the same flow for a single digit: it checks points against refreshed settings, appends a
 * DigitBid, notifies the adapter, clears inputs and toasts.
 */
package com.qualatix.ui

import com.qualatix.R
import unnamed.DigitBid
import unnamed.ToastUtils
import java.util.Locale

internal suspend fun SingleDigitActivity.addSingleDigitBid(
    pointsInt: Int,
    selectedDigit: String
) {
    settingsManager.refresh()
    val settingsCheck = settingsManager.checkBidPoints(pointsInt)
    if (!settingsCheck.isValid) {
        ToastUtils.show(this, settingsCheck.message)
        return
    }

    val now = System.currentTimeMillis()

    // Add to RecyclerView list
    val bid = DigitBid(
        now.toString(),
        selectedDigit,
        pointsInt,
        session,
        session.lowercase(Locale.ROOT)
    )
    bids.add(bid)
    // bids.size - 1 is the index of the entry just appended, so a third bid is announced at
    // position 2.
    bidsAdapter.notifyItemInserted(bids.size - 1)

    etDigit.text.clear()
    etPoints.text.clear()
    clearFields()

    showToast(getString(R.string.bid_added))
}
