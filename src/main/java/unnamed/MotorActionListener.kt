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
        val a = activity
        when (action) {
            0 -> {
                if (!a.openAvailable) {
                    a.showToast(a.getString(R.string.session_open_closed_exclaim_fmt, a.openTime))
                    return
                }
                a.sessionMode = "Open"
                a.updateSessionButtons()
                a.startTimer()
            }
            1 -> {
                if (a.bids.isEmpty()) {
                    a.showToast(a.getString(R.string.bet1_add_bid_first))
                    return
                }
                if (!a.checkSessionOpen(a.sessionMode)) return
                val total = a.bids.sumOf { it.points }
                a.btnSubmit.isEnabled = false
                val mobile = a.prefManager.mobile?.trim() ?: ""
                a.lifecycleScope.launch(Dispatchers.IO) { a.submitBids(mobile, total.toDouble()) }
            }
        }
    }
}
