package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.qualatix.ui.AddFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AddFundsActivity.startUpiPayment(
    amount: String,
    preferredPackage: String?
) {
    // The ID is loaded on the IO dispatcher only when blank, and it is checked again afterwards
    // because loading can leave it empty.
    if (upiId.isBlank()) {
        withContext(Dispatchers.IO) {
            loadUpiId()
        }
    }

    if (upiId.isBlank()) {
        showToast("UPI receiver not configured. Contact support.")
        return
    }

    // The reference is "BM", the 13-digit millisecond clock and a six-digit random number, 21
    // characters in all, so take(30) leaves it whole.
    val txnRef = ("BM" + System.currentTimeMillis().toString() + (100000..999999).random())
        .take(30)

    pendingTxnRef = txnRef
    pendingAmount = amount

    val uri = Uri.parse(
        "upi://pay?pa=$upiId" +
            "&pn=${Uri.encode(payeeName)}" +
            "&tn=${Uri.encode("Deposit $txnRef")}" +
            "&am=$amount" +
            "&cu=INR" +
            "&tr=$txnRef"
    )

    val upiIntent = Intent(Intent.ACTION_VIEW).apply { data = uri }

    val launched = try {
        // With a resolved package the intent is made explicit; otherwise a chooser opens only if
        // some activity handles the implicit intent.
        val targetPackage = resolveUpiPackage(upiIntent, preferredPackage)

        if (!targetPackage.isNullOrBlank()) {
            val explicitIntent = Intent(Intent.ACTION_VIEW).apply {
                data = uri
                setPackage(targetPackage)
            }
            upiPaymentLauncher.launch(explicitIntent)
            true
        } else {
            val resolveInfos = packageManager.queryIntentActivities(upiIntent, 0)
            if (resolveInfos.isEmpty()) {
                showToast("No UPI app found")
                false
            } else {
                showToast("Opening UPI\u2026")
                val chooser = Intent.createChooser(upiIntent, "Pay with UPI")
                upiPaymentLauncher.launch(chooser)
                true
            }
        }
    } catch (e: ActivityNotFoundException) {
        showToast("No UPI app found")
        false
    }

    if (!launched) {
        showToast("Could not launch UPI app")
    }
}
