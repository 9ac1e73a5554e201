package unnamed

/**
 * Delegates straight to fetchWalletBalance with no extra handling.
 */
suspend fun StarlineActivity.fetchWallet() {
    fetchWalletBalance()
}
