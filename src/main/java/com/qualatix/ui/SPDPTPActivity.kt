package com.qualatix.ui

import unnamed.ApiResponse
import unnamed.submitBids

/**
 * SP DP TP: single, double and triple pannas are listed one by one, each sent with its own game
 * type (3, 4 or 5), then all are bid with the same points for the chosen session.
 */
class SPDPTPActivity : PanaListActivity<SPDPTPActivity.BidItem>("SP DP TP") {

    /** One listed panna and the game type it is bid as. */
    data class BidItem(val type: Int, val number: String)

    val bidItems: MutableList<BidItem> get() = items

    /**
     * The three panna sets share no member, so a pana matches at most one branch. Anything else
     * gives null and is not listed.
     */
    override fun itemFor(pana: String) = when (pana) {
        in PannaActivity.singlePannas -> BidItem(3, pana)
        in PannaActivity.doublePannas -> BidItem(4, pana)
        in PannaActivity.triplePannas -> BidItem(5, pana)
        else -> null
    }

    override fun label(item: BidItem) = "${typeLabel(item.type)}   ${item.number}"

    /**
     * Any type other than 3 or 4 is labelled TP. itemFor only ever produces 3, 4 or 5.
     */
    private fun typeLabel(type: Int) = when (type) {
        3 -> "SP"
        4 -> "DP"
        else -> "TP"
    }

    // The balance has to cover one bid; each further one is checked by the server.
    override suspend fun send(mobile: String, points: Int) = submitBids(mobile, points, points)

    fun processBidResponse(response: ApiResponse<*>): Pair<Boolean, String?> = placeBidStatus(response)

    fun onBidsFailed(placed: Int) = onSubmitFailed(placed)
}
