/*
 * Sends a game-menu card tap to GamePlayActivity.openCard. The action code selects the card's
 * label, the game-type number and the screen class to open.
 */
package unnamed

import android.view.View
import com.qualatix.ui.JodiActivity
import com.qualatix.ui.GamePlayActivity
import com.qualatix.ui.MotorActivity
import com.qualatix.ui.PannaActivity
import com.qualatix.ui.SinglePanaBulkActivity

/** Game menu cards: 0 DP Motor, 1 Group Jodi, 2 Jodi, 3 Single Panna Bulk, 4 Triple Panna. */
class PannaClickListener(private val target: Any, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // target must be a GamePlayActivity, or the click throws ClassCastException. An action
        // outside 0 to 4 passes the cast and then does nothing.
        val a = target as GamePlayActivity
        when (action) {
            0 -> a.openCard(v, "DP Motor", 4, MotorActivity::class.java)
            1 -> a.openCard(v, "Group Jodi", 2, JodiActivity::class.java)
            2 -> a.openCard(v, "Jodi", 2, JodiActivity::class.java)
            3 -> a.openCard(v, "Single Panna Bulk", 3, SinglePanaBulkActivity::class.java)
            4 -> a.openCard(v, "Triple Panna", 5, PannaActivity::class.java)
        }
    }
}
