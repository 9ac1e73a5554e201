/*
 * Handles the Motor screen's back and add taps; add turns every selected pana into a bid at the
 * typed points, then resets the inputs.
 */
package unnamed

import android.view.View
import com.qualatix.R
import com.qualatix.ui.MotorActivity

/** Motor: 0 back, 1 add a bid for every selected pana in the current session. */
class MotorClickListener(private val activity: MotorActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> activity.finish()
            1 -> {
                // The session is checked first so nothing is added to a closed session.
                if (!activity.checkSessionOpen(activity.sessionMode)) return
                val points = activity.etPoints.text.toString().trim().toIntOrNull() ?: 0
                if (points <= 0) {
                    activity.showToast(activity.getString(R.string.bet_please_enter_valid_points))
                    return
                }
                // Taken before the clear so the toast reports how many were added; no selection
                // adds nothing and reports 0.
                val count = activity.selectedPanas.size
                // Three selected panas at 10 points add three bids of 10 each.
                for (pana in activity.selectedPanas) activity.bids.add(PanaBid(activity.sessionMode, pana, points))
                activity.bidsAdapter.notifyDataSetChanged()
                activity.updateBidsUi()
                activity.selectedPanas.clear()
                // Clearing the digits makes DigitsTextWatcher empty the chip list and the
                // generated panas.
                activity.etDigits.text.clear()
                activity.etPoints.text.clear()
                activity.updateAddButton()
                activity.showToast(activity.getString(R.string.bet_toast_bids_added_fmt, count))
            }
        }
    }
}
