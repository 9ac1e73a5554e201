package unnamed

import android.view.View
import com.qualatix.R
import com.qualatix.ui.GamePlayActivity
import com.qualatix.ui.HalfSangamActivity
import com.qualatix.ui.JodiBulkActivity
import com.qualatix.ui.PannaActivity
import com.qualatix.ui.SPDPTPActivity

/**
 * Game menu cards: 0 Single Digit (Gali Disawar: Left Digit, open side only), 1 Half Sangam,
 * 2 Group Pana, 3 Jodi Bulk, 4 Double Panna, 5 SP DP TP.
 */
class TypeClickListener(private val target: Any, private val action: Int) : View.OnClickListener {
    /**
     * target must be a GamePlayActivity or the cast throws. Action values outside 0 to 5 do
     * nothing.
     */
    override fun onClick(v: View) {
        val a = target as GamePlayActivity
        when (action) {
            0 -> if (a.isGaliDisawar) {
                // The label is also the name isBetClosed checks, so this card is checked under the
                // text of fp_gt_left_digit.
                a.openCard(v, a.getString(R.string.fp_gt_left_digit)) { GamePlayActivity.openSingleDigit(a, it, true, false, 8) }
            } else {
                a.openCard(v, "Single Digit") { GamePlayActivity.openSingleDigit(a, it, false, false, 12) }
            }
            1 -> a.openCard(v, "Half Sangam", 6, HalfSangamActivity::class.java)
            2 -> a.openCard(v, "Group Pana", 3, PannaActivity::class.java)
            3 -> a.openCard(v, "Jodi Bulk", 2, JodiBulkActivity::class.java)
            4 -> a.openCard(v, "Double Panna", 4, PannaActivity::class.java)
            5 -> a.openCard(v, "SP DP TP", 3, SPDPTPActivity::class.java)
        }
    }
}

/** Press animation, then a closed type is refused with its message; otherwise the screen opens. */
internal fun GamePlayActivity.openCard(v: View, label: String, open: (String) -> Unit) {
    // The press animation plays even when the bet is then refused.
    playPressAnimation(v)
    if (isBetClosed(label)) {
        showClosedMessage(label)
        return
    }
    open(label)
}

internal fun GamePlayActivity.openCard(v: View, label: String, gtype: Int, screen: Class<*>) =
    openCard(v, label) { openGameScreen(it, gtype, screen) }
