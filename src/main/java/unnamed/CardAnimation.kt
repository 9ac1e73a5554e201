package unnamed

import android.view.animation.OvershootInterpolator
import androidx.cardview.widget.CardView
import com.qualatix.ui.WalletActivity

/** One wallet card's reveal: fades in, grows to full size and rises into place with an overshoot. */
class CardAnimation(private val activity: WalletActivity, private val card: CardView) : Runnable {
    override fun run() {
        // The runnable may fire after the screen is closing, and the animation is skipped then.
        if (activity.isFinishing || activity.isDestroyed) return
        card.animate().alpha(1f).scaleX(1f).scaleY(1f).translationY(0f)
            .setDuration(300L).setInterpolator(OvershootInterpolator()).start()
    }
}
