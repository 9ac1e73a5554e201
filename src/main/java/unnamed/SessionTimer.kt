/*
 * Counts down on the Full Sangam screen. Each tick writes the remaining whole seconds to its timer
 * view, and when time runs out it shows zeros, a long toast and then finishes the activity.
 */
package unnamed

import android.os.CountDownTimer
import android.widget.Toast
import com.qualatix.ui.FullSangamActivity

/** Full Sangam countdown to the open time: HH:MM:SS each second, then the screen closes. */
class SessionTimer(millis: Long, private val activity: FullSangamActivity) : CountDownTimer(millis, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        val seconds = millisUntilFinished / 1000
        // Integer division truncates, so 59999 ms shows 00:00:59 rather than 00:01:00.
        activity.timerView.text = String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60)
    }

    override fun onFinish() {
        activity.timerView.text = "00:00:00"
        Toast.makeText(activity, "Full Sangam requires Open session. Market is closed for Full Sangam.", Toast.LENGTH_LONG).show()
        activity.finish()
    }
}
