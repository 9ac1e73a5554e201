package com.qualatix.ui

import unnamed.ApiResponse
import unnamed.submitBids

/** Double Panna Bulk (gtype 4): double pannas listed one by one, all bid with the same points. */
class DoublePanaBulkActivity : PanaListActivity<String>("Double Panna Bulk") {

    companion object {
        fun parseResponse(activity: DoublePanaBulkActivity, response: ApiResponse<*>): Pair<Boolean, String?> =
            placeBidStatus(response)
    }

    val bids: MutableList<String> get() = items
    val gameType: Int get() = intent.getIntExtra("gtype", 4)

    /**
     * Anything not in PannaActivity.doublePannas is refused.
     */
    override fun itemFor(pana: String) = pana.takeIf { it in PannaActivity.doublePannas }

    /**
     * The total is the count times the points: 4 pannas at 10 points give 40.
     */
    override suspend fun send(mobile: String, points: Int) = submitBids(mobile, bids.size * points, this, points)
}
