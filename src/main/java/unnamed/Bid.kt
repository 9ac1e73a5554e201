package unnamed

/** One Jodi bid: its points, an id (the time it was added) and the two-digit jodi. */
data class Bid(@JvmField val points: Int, @JvmField val id: String, @JvmField val jodi: String) {
    /**
     * amount and openDigit are other names for points and jodi.
     */
    val amount get() = points
    val openDigit get() = jodi
}
