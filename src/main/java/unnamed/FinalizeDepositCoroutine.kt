/*
 * Confirms a finished payment with the server and reports the outcome in a toast; the activity's
 * finalized flag keeps out overlapping calls while the IO request is suspended.
 */
package unnamed

import com.qualatix.ui.AddFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AddFundsActivity.finalizeDepositOnServer(status: String, paymentId: String) {
    // A call that arrives while another is in progress returns at once and shows no toast.
    if (finalized) return
    finalized = true
    // Only a successful payment with a known user, reference and amount is confirmed on the server
    val success = if (status == "success") {
        val userId = prefManager.getUserId()
        if (userId != null) {
            val reference = orderReference
            if (reference != null) {
                val amount = depositAmount
                if (!amount.isBlank()) {
                    withContext(Dispatchers.IO) {
                        completeDeposit(prefManager.getMobile(), amount, reference, paymentId)
                    }
                } else false
            } else false
        } else false
    } else false
    // Clearing the flag lets a later call run again.
    finalized = false
    // success stays false for any status other than success, so those calls end with the support
    // message.
    val message = if (success && status == "success") {
        "Deposit successful! Balance updated."
    } else if (success) {
        "Deposit recorded. Balance will update shortly."
    } else {
        "Could not confirm deposit. Contact support with reference: " + (orderReference ?: "")
    }
    showToast(message)
}
