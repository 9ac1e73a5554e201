package unnamed

/** One Single Digit Bulk bid: [type] is the session as shown ("Open"/"Close"), [session] its lower-case form. */
data class SingleDigitBulkBid(val id: String, val digit: String, val amount: Int, val type: String, val session: String)
