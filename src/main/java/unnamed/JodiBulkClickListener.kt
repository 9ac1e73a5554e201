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
        val a = activity
        when (action) {
            0 -> a.onBackPressed()
            1 -> {
                val points = a.pointsInput.text.toString().trim().toIntOrNull() ?: 0
                if (a.jodis.isEmpty()) {
                    a.showToast(a.getString(R.string.bet1_add_jodi_first))
                    return
                }
                if (points <= 0) {
                    a.showToast(a.getString(R.string.bet_please_enter_valid_points))
                    return
                }
                val total = a.jodis.size * points
                a.submitButton.isEnabled = false
                val mobile = a.prefManager.mobile?.trim() ?: ""
                a.lifecycleScope.launch(Dispatchers.IO) { a.submitBids(mobile, total, points) }
            }
        }
    }
}
