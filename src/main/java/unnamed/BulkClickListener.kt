/*
 * Routes taps on the game menu cards by action code. Each code opens its game screen through
 * GamePlayActivity.openCard, passing a title, a number and the target screen.
 */
package unnamed

import android.view.View
import com.qualatix.R
import com.qualatix.ui.DoublePanaBulkActivity
import com.qualatix.ui.FullSangamActivity
import com.qualatix.ui.GamePlayActivity
import com.qualatix.ui.MotorActivity
import com.qualatix.ui.PannaActivity
import com.qualatix.ui.SingleDigitBulkActivity

/**
 * Game menu cards: 0 SP Motor, 1 Full Sangam, 2 Single Digit Bulk (Gali Disawar: Right Digit,
 * close side only), 3 Single Panna, 4 Double Panna Bulk.
 */
class BulkClickListener(private val target: Any, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // A target that isn't a GamePlayActivity throws ClassCastException; unknown action codes
        // do nothing.
        val activity = target as GamePlayActivity
        when (action) {
            0 -> activity.openCard(v, "SP Motor", 3, MotorActivity::class.java)
            1 -> activity.openCard(v, "Full Sangam", 7, FullSangamActivity::class.java)
            // For Gali Disawar the card takes a lambda instead of a screen class and opens the
            // single-digit screen with fixed arguments under the localised title.
            2 -> if (activity.isGaliDisawar) {
                activity.openCard(v, activity.getString(R.string.fp_gt_right_digit)) { GamePlayActivity.openSingleDigit(activity, it, false, true, 4) }
            } else {
                activity.openCard(v, "Single Digit Bulk", 1, SingleDigitBulkActivity::class.java)
            }
            3 -> activity.openCard(v, "Single Panna", 3, PannaActivity::class.java)
            4 -> activity.openCard(v, "Double Panna Bulk", 4, DoublePanaBulkActivity::class.java)
        }
    }
}
