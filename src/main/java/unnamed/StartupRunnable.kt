package unnamed

import com.qualatix.ui.GamePlayActivity
import com.qualatix.ui.UiUtils

/** Posted by GamePlayActivity (code 8): reveals the game cards one after another. */
class StartupRunnable(private val target: Any, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            8 -> UiUtils.staggerRevealViews((target as GamePlayActivity).gameCards)
        }
    }
}
