package unnamed

import android.view.animation.OvershootInterpolator
import com.qualatix.ui.GamePlayActivity

/**
 * Posted by GamePlayActivity (code 8): brings the game cards to their place one after another,
 * 80 ms apart. A card dimmed in onCreate (a closed type) keeps its dimmed alpha.
 */
class StartupRunnable(private val target: Any, private val action: Int) : Runnable {
    /**
     * Any action code other than 8 does nothing.
     */
    override fun run() {
        when (action) {
            // With five cards, the last one starts 320 ms after the first and settles at about 620
            // ms.
            8 -> (target as GamePlayActivity).gameCards.forEachIndexed { i, card ->
                val alpha = if (card.alpha > 0f) card.alpha else 1f
                card.animate().alpha(alpha).scaleX(1f).scaleY(1f).translationY(0f)
                    .setStartDelay(i * 80L).setDuration(300L)
                    .setInterpolator(OvershootInterpolator()).start()
            }
        }
    }
}
