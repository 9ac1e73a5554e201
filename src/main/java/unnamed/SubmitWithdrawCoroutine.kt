/*
 * Checks a withdrawal against stored settings, then sends it to the server and shows the outcome
 * through showResult. The checks run in order: trading window, minimum, then maximum, and any
 * failure stops before the network call. The server reply's success flag and message decide the
 * title and text.
 */
package unnamed

import com.qualatix.ui.WithdrawFundsActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun WithdrawFundsActivity.submitWithdraw(amount: Int, amountText: String, mobile: String, method: String, remark: String) {
    // Check settings
    settingsManager.load()
    val prefs = settingsManager.prefs
    // Times are compared as HH:mm text, so with the defaults 08:59 is closed, 09:00 is open and
    // 18:00 is closed again; if reading or formatting throws, the window counts as open.
    val settingsCheck = if (!prefs.let { p -> try { val now: Calendar = Calendar.getInstance(); val nowText = SimpleDateFormat("HH:mm", Locale.getDefault()).format(now.time); val openTime = p.getString("withdraw_open_time", "09:00") ?: "09:00"; val closeTime = p.getString("withdraw_close_time", "18:00") ?: "18:00"; nowText >= openTime && nowText < closeTime } catch (e: Exception) { true } }) 
        SettingsManager.SettingsCheckResult(settingsManager.closedMessage(), false)
    else if (amount < settingsManager.minimumAmount()) 
        SettingsManager.SettingsCheckResult("Minimum withdrawal is ₹${settingsManager.minimumAmount()}", false)
    else if (amount > prefs.getInt("max_withdraw", 50000)) 
        SettingsManager.SettingsCheckResult("Maximum withdrawal is ₹${prefs.getInt("max_withdraw", 50000)}", false)
    else 
        SettingsManager.SettingsCheckResult("Valid withdrawal amount", true)
    
    if (!settingsCheck.allowed) {
        showResult("Withdrawal Not Allowed", settingsCheck.message, amountText, false)
        return
    }
    
    try {
        // The server gets the amount text as entered, not the parsed integer.
        val data = linkedMapOf("mobile" to mobile, "amount" to amountText, "method" to method, "remark" to remark)
        val response = withContext(Dispatchers.IO) {
            ApiClient.api().withdraw(data)
        }
        
        if (response.isSuccessful && response.body()?.success() == true) {
            val msg = response.body()?.message() ?: "Withdraw request sent successfully."
            showResult("Request Submitted!", msg, amountText, true)
        } else {
            // Handle failure
            val rawMsg = response.body()?.message() ?: "Withdraw request failed"
            // Drops one trailing bracketed part, so 'Insufficient balance [E102]' becomes
            // 'Insufficient balance'.
            val friendlyMsg = rawMsg.replace(Regex("""\s*\[.*?]\s*$"""), "").trim()
            
            showResult("Withdrawal Not Allowed", friendlyMsg, amountText, false)
        }
    } catch (e: Exception) {
        showResult("Network Error", "Unable to connect to server. Please check your internet and try again.", amountText, false)
    }
}
