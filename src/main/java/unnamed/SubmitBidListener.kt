/*
 * One click listener shared by two screens and selected by action. Code 5 checks and submits
 * JodiActivity's bids, and code 8 moves MotorActivity to the Close session and starts its timer.
 * Any other code does nothing.
 */
package unnamed

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.qualatix.R
import com.qualatix.ui.JodiActivity
import com.qualatix.ui.MotorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 5 Jodi submit, 8 Motor: choose the Close session. */
class SubmitBidListener(private val target: Any, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            5 -> {
                val a = target as JodiActivity
                if (a.bids.isEmpty()) {
                    a.showToast(a.getString(R.string.bet1_add_bid_first))
                    return
                }
                // Gali Jodi plays until close_time (checked in onCreate), not only before open_time.
                if (!a.intent.getBooleanExtra("is_gali_disawar", false) && !a.checkOpenSession()) return
                // The total is the sum of all bid points, so bids of 10 and 25 send 35.0. The
                // button is disabled before the IO launch so a second tap cannot start another
                // submit.
                val total = a.bids.sumOf { it.points }
                a.submitButton.isEnabled = false
                // A missing mobile is sent as an empty string, not null.
                val mobile = a.prefManager.mobile?.trim() ?: ""
                a.lifecycleScope.launch(Dispatchers.IO) { a.submitBids(mobile, total.toDouble()) }
            }
            8 -> {
                val a = target as MotorActivity
                // When the close session is unavailable, a toast shows closeTime and sessionMode
                // stays as it was.
                if (!a.closeAvailable) {
                    a.showToast(a.getString(R.string.session_close_closed_exclaim_fmt, a.closeTime))
                    return
                }
                a.sessionMode = "Close"
                a.updateSessionButtons()
                a.startTimer()
            }
        }
    }
}
