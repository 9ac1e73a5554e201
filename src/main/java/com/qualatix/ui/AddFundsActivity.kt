package com.qualatix.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.qualatix.R
import kotlinx.coroutines.launch
import unnamed.ActivityCallbacks
import unnamed.startUpiPayment
import unnamed.PageActivity
import unnamed.PrefManager
import unnamed.SettingsManager
import unnamed.fetchAddFundsContact
import unnamed.finalizeDepositOnServer

/**
 * Deposit screen (the bottom Wallet tab): shows the support phone, takes an amount and a UPI app,
 * pays through the app and confirms the deposit on the server with the app's answer.
 */
class AddFundsActivity : PageActivity() {
    override fun layoutResId() = R.layout.activity_add_funds
    override fun titleResId() = R.string.wallet_card_add_funds
    override fun navMenuId() = R.id.nav_wallet
    override fun bottomNavMenuId() = R.id.bottom_wallet

    lateinit var prefManager: PrefManager
    @JvmField var navigationLocked = false
    var upiId = ""
    var payeeName = ""
    var contactName = ""
    var contactPhone = ""
    var pendingTxnRef: String? = null
    var pendingAmount = ""
    val orderReference get() = pendingTxnRef
    val depositAmount get() = pendingAmount
    var finalized = false

    // A UPI app answers with extras "Status" and "txnId" (also packed into "response" as a query).
    val upiPaymentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            // The "response" extra is split on & into key=value pairs with lower-cased keys, and a
            // pair without = gets an empty value. Example: "Status=SUCCESS&txnId=T1" gives status
            // to SUCCESS and txnid to T1.
            val answer = data?.getStringExtra("response")?.split("&")
                ?.associate { it.substringBefore("=").lowercase() to it.substringAfter("=", "") }
                ?: emptyMap()
            // The separate extras win over the packed answer. With neither, or with no data at
            // all, the status is "failure". The status is always lower-cased.
            val status = (data?.getStringExtra("Status") ?: answer["status"] ?: "failure").lowercase()
            // A missing id is passed on as an empty string, so every outcome still reaches
            // finalizeDepositOnServer.
            val paymentId = data?.getStringExtra("txnId") ?: answer["txnid"] ?: ""
            lifecycleScope.launch { finalizeDepositOnServer(status, paymentId) }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = PrefManager(this)
        payeeName = getString(R.string.deposit_payee_name)
        bottomNavigation().setOnItemSelectedListener(ActivityCallbacks(this, 0))
        // The contact loads in the background, so the screen can be used before it arrives.
        lifecycleScope.launch { fetchAddFundsContact(this@AddFundsActivity) }

        findViewById<View>(R.id.btnDeposit).setOnClickListener {
            val amount = findViewById<EditText>(R.id.etDepositAmount).text.toString().trim()
            // Home's settings loop stores the deposit limits; a blank amount or one outside them is refused.
            val limits = SettingsManager(this).prefs
            val min = limits.getInt("min_deposit", 100)
            val max = limits.getInt("max_deposit", 50000)
            // A blank or non-numeric amount becomes 0, which is refused unless the stored minimum
            // is 0 or less. Both bounds pass: with the defaults, 100 and 50000 are accepted.
            if ((amount.toIntOrNull() ?: 0) !in min..max) {
                showToast(getString(R.string.deposit_amount_range_fmt, min, max))
                return@setOnClickListener
            }
            // With no app chosen this is null, and startUpiPayment gets no preferred package.
            val app = when (findViewById<RadioGroup>(R.id.rgUpiApp).checkedRadioButtonId) {
                R.id.rbGpay -> "com.google.android.apps.nbu.paisa.user"
                R.id.rbPhonePe -> "com.phonepe.app"
                R.id.rbPaytm -> "net.one97.paytm"
                else -> null
            }
            lifecycleScope.launch { startUpiPayment(amount, app) }
        }
    }

    /** Loads the receiver's UPI id. */
    fun loadUpiId() {
        upiId = getString(R.string.deposit_upi_id)
    }

    /** The preferred app when it can take the payment, else null (the chooser is used). */
    fun resolveUpiPackage(intent: Intent, preferred: String?): String? =
        preferred?.takeIf { p -> packageManager.queryIntentActivities(intent, 0).any { it.activityInfo.packageName == p } }
}
