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
                val a = target as JodiActivity
                val jodi = a.jodiInput.text.toString().trim()
                val points = a.pointsInput.text.toString().trim().toIntOrNull() ?: 0
                if (jodi.length != 2 || jodi.toIntOrNull() == null) {
                    a.showToast(a.getString(R.string.bet_toast_invalid_jodi_range))
                    return
                }
                if (points <= 0) {
                    a.showToast(a.getString(R.string.bet_please_enter_valid_points))
                    return
                }
                // Gali Jodi plays until close_time (checked in onCreate), not only before open_time.
                if (!a.intent.getBooleanExtra("is_gali_disawar", false) && !a.checkOpenSession()) return
                a.lifecycleScope.launch { addBidCoroutine(a, points, jodi) }
            }
            8 -> {
                val a = target as JodiBulkActivity
                a.jodis.clear()
                a.jodiAdapter.notifyDataSetChanged()
                a.updateSummary()
            }
            9 -> {
                val a = target as LanguageSelectActivity
                LanguageUtils.setLanguage(a, a.selectedLanguage)
                val next = if (a.prefManager.prefs.getBoolean("is_logged_in", false)) {
                    Intent(a, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                } else {
                    Intent(a, LoginActivity::class.java)
                }
                a.startActivity(next)
                a.finish()
            }
            21 -> ChatLauncher.open(target as Context)
        }
    }
}
