/*
 * One click listener whose action number decides what target is and what the click does. Each
 * branch casts target to the screen it expects, so a mismatched pair throws ClassCastException on
 * click. An action with no branch does nothing.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.qualatix.R
import com.qualatix.ui.HomeActivity
import com.qualatix.ui.JodiActivity
import com.qualatix.ui.JodiBulkActivity
import com.qualatix.ui.LanguageSelectActivity
import com.qualatix.ui.LoginActivity
import com.qualatix.ui.addBidCoroutine
import kotlinx.coroutines.launch

/**
 * 7 Jodi add, 8 Jodi Bulk clear all, 9 language save (then Login, or Home when logged in),
 * 21 support chat.
 */
class AddBidListener(private val target: Any, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            7 -> {
                val activity = target as JodiActivity
                // Accepts two characters that parse as an integer: "07" passes, while "7" and "ab"
                // fail.
                val jodi = activity.jodiInput.text.toString().trim()
                // Unparsable points become 0 and are then rejected by the positive check.
                val points = activity.pointsInput.text.toString().trim().toIntOrNull() ?: 0
                if (jodi.length != 2 || jodi.toIntOrNull() == null) {
                    activity.showToast(activity.getString(R.string.bet_toast_invalid_jodi_range))
                    return
                }
                if (points <= 0) {
                    activity.showToast(activity.getString(R.string.bet_please_enter_valid_points))
                    return
                }
                // Gali Jodi plays until close_time (checked in onCreate), not only before open_time.
                if (!activity.intent.getBooleanExtra("is_gali_disawar", false) && !activity.checkOpenSession()) return
                activity.lifecycleScope.launch { addBidCoroutine(activity, points, jodi) }
            }
            8 -> {
                val activity = target as JodiBulkActivity
                activity.jodis.clear()
                // Clearing the whole list needs a full data-set notification and a recomputed
                // summary.
                activity.jodiAdapter.notifyDataSetChanged()
                activity.updateSummary()
            }
            9 -> {
                val activity = target as LanguageSelectActivity
                LanguageUtils.setLanguage(activity, activity.selectedLanguage)
                // The logged-in flag is read from the preferences directly. CLEAR_TOP brings back
                // an existing Home in the back stack instead of stacking a new one.
                val next = if (activity.prefManager.prefs.getBoolean("is_logged_in", false)) {
                    Intent(activity, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                } else {
                    Intent(activity, LoginActivity::class.java)
                }
                activity.startActivity(next)
                // Finishing keeps the language screen out of the back stack.
                activity.finish()
            }
            21 -> ChatLauncher.open(target as Context)
        }
    }
}
