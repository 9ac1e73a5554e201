/*
 * Handles the Motor screen's Open-session and submit taps. Choosing Open is refused once that
 * session has closed. Submit needs at least one bid and a still-open session, then sends the total
 * points in the background.
 */
package unnamed

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.qualatix.R
import com.qualatix.ui.MotorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Motor: 0 choose the Open session, 1 submit. */
class MotorActionListener(private val activity: MotorActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // Once Open has passed, the toast quotes openTime and the mode is left unchanged.
                if (!activity.openAvailable) {
                    activity.showToast(activity.getString(R.string.session_open_closed_exclaim_fmt, activity.openTime))
                    return
                }
                // The session mode is set before the buttons are redrawn and the timer is
                // restarted for it.
                activity.sessionMode = "Open"
                activity.updateSessionButtons()
                activity.startTimer()
            }
            1 -> {
                if (activity.bids.isEmpty()) {
                    activity.showToast(activity.getString(R.string.bet1_add_bid_first))
                    return
                }
                // Checked again at submit because the session may have closed after the bids were
                // added; false stops the submit.
                if (!activity.checkSessionOpen(activity.sessionMode)) return
                // Bids of 10, 20 and 5 give 35, passed on as a Double.
                val total = activity.bids.sumOf { it.points }
                activity.btnSubmit.isEnabled = false
                val mobile = activity.prefManager.mobile?.trim() ?: ""
                // Cancelled with the activity's lifecycle scope if the screen is destroyed.
                activity.lifecycleScope.launch(Dispatchers.IO) { activity.submitBids(mobile, total.toDouble()) }
            }
        }
    }
}
