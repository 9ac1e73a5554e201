/*
 * Loads the support contact from the API and shows its phone number on the add-funds screen. The
 * network call runs in the caller's coroutine context, and view updates run on the main thread.
 * Any failed or invalid response, and any exception, shows the default contact phone string
 * instead.
 */
package unnamed

import android.widget.TextView
import com.qualatix.R
import com.qualatix.ui.AddFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchAddFundsContact(activity: AddFundsActivity) {
    try {
        val response = ApiClient.service().getContact(SettingsRequest)
        withContext(Dispatchers.Main) {
            // Both the success flag and the data's validity must hold; otherwise the else branch
            // shows the default phone.
            if (response.isSuccess && response.data?.isValid == true) {
                val envelope = response.data ?: return@withContext
                val data = envelope.info ?: return@withContext
                // Picks the non-blank name, else the non-blank fallbackName, else keeps the
                // existing contactName.
                activity.contactName = data.name?.takeIf { it.isNotBlank() }
                    ?: data.fallbackName?.takeIf { it.isNotBlank() }
                            ?: activity.contactName

                val rawPhone = data.phone.orEmpty()
                activity.contactPhone = rawPhone
                // contactPhone keeps the raw value, but only its digits are displayed, so "+91
                // 98-765" shows as "9198765". With no digits at all, the default phone string is
                // shown.
                val digits = rawPhone.replace(Regex("[^0-9]"), "")
                activity.contentView?.findViewById<TextView?>(R.id.tvDepositSupportPhone)?.apply {
                    text = if (digits.isNotBlank()) digits else activity.getString(R.string.default_contact_phone)
                }
            } else {
                activity.contentView?.findViewById<TextView?>(R.id.tvDepositSupportPhone)?.text =
                    activity.getString(R.string.default_contact_phone)
            }
        }
    } catch (_: Exception) {
        // Any exception from the request or from handling its result ends here and shows the
        // default phone.
        activity.contentView?.findViewById<TextView?>(R.id.tvDepositSupportPhone)?.text =
            activity.getString(R.string.default_contact_phone)
    }
}
