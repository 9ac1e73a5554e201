/*
 * Loads the support phone from the settings endpoint and shows it on the withdraw screen. The
 * default phone string is used when the call throws, fails, returns an invalid body or gives no
 * digits. The request runs in the caller's context, and only applying the reply switches to the
 * main thread.
 */
package unnamed

import android.widget.TextView
import com.qualatix.R
import com.qualatix.api.ApiClient
import com.qualatix.api.ApiResponse
import com.qualatix.api.ContactResponse
import com.qualatix.api.SettingsRequest
import com.qualatix.ui.WithdrawFundsActivity
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun WithdrawFundsActivity.fetchContactInfo() {
    try {
        val response = ApiClient.apiService().getSettings(SettingsRequest())
        withContext(Dispatchers.Main) { applyContactInfo(response) }
    } catch (e: Exception) {
        scrollView?.findViewById<TextView>(R.id.tvWithdrawSupportPhone)?.text = getString(R.string.default_contact_phone)
    }
}

private fun WithdrawFundsActivity.applyContactInfo(response: ApiResponse<ContactResponse?>) {
    if (!response.isSuccessful() || response.body()?.isValid != true) {
        scrollView?.findViewById<TextView>(R.id.tvWithdrawSupportPhone)?.text = getString(R.string.default_contact_phone)
        return
    }
    // A valid body with no data returns without touching the view, which keeps its current text.
    val data = response.body()?.data ?: return
    contactPhone = data.phone ?: ""
    // Strips every non-digit, so "+1 (555) 010" becomes "1555010"; contactPhone itself keeps the
    // raw value.
    val sanitized = Pattern.compile("[^0-9]").matcher(contactPhone).replaceAll("")
    val view = scrollView?.findViewById<TextView>(R.id.tvWithdrawSupportPhone) ?: return
    if (sanitized.isNotBlank()) {
        view.text = sanitized.toString()
    } else {
        view.text = getString(R.string.default_contact_phone)
    }
}
