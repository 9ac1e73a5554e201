package unnamed

import android.view.View
import com.qualatix.R
import com.qualatix.ui.MotorActivity

/** Motor: 0 back, 1 add a bid for every selected pana in the current session. */
class MotorClickListener(private val activity: MotorActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val a = activity
        when (action) {
            0 -> a.finish()
            1 -> {
                if (!a.checkSessionOpen(a.sessionMode)) return
                val points = a.etPoints.text.toString().trim().toIntOrNull() ?: 0
                if (points <= 0) {
                    a.showToast(a.getString(R.string.bet_please_enter_valid_points))
                    return
                }
                val count = a.selectedPanas.size
                for (pana in a.selectedPanas) a.bids.add(PanaBid(a.sessionMode, pana, points))
                a.bidsAdapter.notifyDataSetChanged()
                a.updateBidsUi()
                a.selectedPanas.clear()
                a.etDigits.text.clear()
                a.etPoints.text.clear()
                a.updateAddButton()
                a.showToast(a.getString(R.string.bet_toast_bids_added_fmt, count))
            }
        }
    }
}
