package unnamed

import com.qualatix.ui.StarlineActivity

/**
 * Delegates straight to fetchStarlineWallet with no extra handling.
 */
suspend fun StarlineActivity.fetchWallet() {
    fetchStarlineWallet()
}
