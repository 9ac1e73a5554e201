/*
 * Handles Jodi Bulk back and submit taps; submit validates the list and the points, then sends one
 * bid per jodi in the background.
 */
package unnamed

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.qualatix.R
import com.qualatix.ui.JodiBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Jodi Bulk: 0 back, 1 submit (the points apply to every jodi). */
class JodiBulkClickListener(private val activity: JodiBulkActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> activity.onBackPressed()
            1 -> {
                // Blank or non-numeric input becomes 0 and is rejected below.
                val points = activity.pointsInput.text.toString().trim().toIntOrNull() ?: 0
                // The list is checked first, so an empty list shows its message even when points
                // are also missing.
                if (activity.jodis.isEmpty()) {
                    activity.showToast(activity.getString(R.string.bet1_add_jodi_first))
                    return
                }
                if (points <= 0) {
                    activity.showToast(activity.getString(R.string.bet_please_enter_valid_points))
                    return
                }
                // Five jodis at 10 points give a total of 50.
                val total = activity.jodis.size * points
                // Disabled before launching so a second tap can't submit again; it is not
                // re-enabled here.
                activity.submitButton.isEnabled = false
                val mobile = activity.prefManager.mobile?.trim() ?: ""
                // Runs on the IO dispatcher in the activity's lifecycle scope, so it is cancelled
                // if the screen is destroyed.
                activity.lifecycleScope.launch(Dispatchers.IO) { activity.submitBids(mobile, total, points) }
            }
        }
    }
}
