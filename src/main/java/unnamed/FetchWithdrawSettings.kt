/*
 * Loads the withdraw settings, then writes the withdraw limits and the open and close times into
 * the screen's text views. load() runs first because the later reads depend on the loaded
 * settings. The preference defaults are 50000, "09:00" and "18:00".
 */
package unnamed

import android.widget.TextView
import com.qualatix.R
import com.qualatix.ui.WithdrawFundsActivity

internal suspend fun fetchWithdrawSettings(activity: WithdrawFundsActivity) {
    activity.settingsManager.load()
    activity.contentView?.findViewById<TextView?>(R.id.tvWithdrawLimits)?.text =
        "Min: ₹${activity.settingsManager.getMinWithdraw()} | Max: ₹${activity.settingsManager.prefs.getInt("max_withdraw", 50000)}"

    activity.contentView?.findViewById<TextView?>(R.id.tvWithdrawTime)?.text =
        "*Withdraw Time ${SettingsManager.formatTime(activity.settingsManager.prefs.getString("withdraw_open_time", "09:00") ?: "09:00")} to ${SettingsManager.formatTime(activity.settingsManager.prefs.getString("withdraw_close_time", "18:00") ?: "18:00")}"
}
