package com.qualatix.ui

import unnamed.ApiResponse
import unnamed.submitBids

/** Single Panna Bulk (gtype 3): single pannas listed one by one, all bid with the same points. */
class SinglePanaBulkActivity : PanaListActivity<String>("Single Panna Bulk") {

    companion object {
        fun parseResponse(activity: SinglePanaBulkActivity, response: ApiResponse<*>): Pair<Boolean, String?> =
            placeBidStatus(response)
    }

    val numbers: MutableList<String> get() = items
    val gameType: Int get() = intent.getIntExtra("gtype", 3)

    /**
     * Only single pannas are listed; anything else gives null.
     */
    override fun itemFor(pana: String) = pana.takeIf { it in PannaActivity.singlePannas }

    /**
     * The amount is every listed panna times the points. For example, 4 pannas at 10 points gives
     * 40.
     */
    override suspend fun send(mobile: String, points: Int) = submitBids(this, mobile, numbers.size * points, points)
}
