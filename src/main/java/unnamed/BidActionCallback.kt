package unnamed

import com.qualatix.ui.JodiActivity

/** Jodi bid deleted: removes the bid with that jodi. */
class BidActionCallback(private val activity: JodiActivity) : (String) -> Unit {
    override fun invoke(jodi: String) {
        // Only the first bid with that jodi is removed, and an unknown jodi changes nothing.
        val index = activity.bids.indexOfFirst { it.jodi == jodi }
        if (index < 0) return
        activity.bids.removeAt(index)
        activity.bidsAdapter.notifyItemRemoved(index)
        activity.updateBidSummary()
    }
}
