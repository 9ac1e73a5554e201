package unnamed

/** One Panna bid: the pana in [digits], the session ("Open"/"Close") in [type]. */
data class BidEntry(val amount: Int, val id: String, val digits: String, val type: String)
