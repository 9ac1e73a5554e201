package unnamed

/** One SP/DP Motor bid: the session ("Open"/"Close"), the pana and its points. */
data class PanaBid(@JvmField val session: String, @JvmField val pana: String, @JvmField val points: Int) {
    /**
     * These aliases expose the same values under the property names type, number and amount.
     */
    val type get() = session
    val number get() = pana
    val amount get() = points
}
