/*
 * Withdraw request screen. onCreate starts two coroutines, one for the withdraw settings and one
 * for the contact info, and opens the rules dialog when the rules text is tapped. The submit
 * button reads the amount, method and remark together with the stored mobile, and passes them to
 * submitWithdraw on lifecycleScope. showResult fills and reveals the result panel, colouring it by
 * outcome.
 */
package com.qualatix.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.qualatix.R
import kotlinx.coroutines.launch
import unnamed.PageActivity
import unnamed.PrefManager
import unnamed.SettingsManager
import unnamed.WithdrawRulesHelper
import unnamed.fetchContactInfo
import unnamed.fetchWithdrawSettings
import unnamed.submitWithdraw
import androidx.core.content.ContextCompat

/**
 * Withdraw request screen: shows the limits, hours and support phone, and sends the amount,
 * method and remark; the outcome is shown in the result panel.
 */
class WithdrawFundsActivity : PageActivity() {
    override fun layoutResId() = R.layout.activity_withdraw_funds
    override fun titleResId() = R.string.wallet_card_withdraw
    override fun navMenuId() = R.id.nav_wallet
    override fun bottomNavMenuId() = R.id.bottom_wallet

    lateinit var prefManager: PrefManager
    lateinit var settingsManager: SettingsManager
    var scrollView: ScrollView? = null
    var contactPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = PrefManager(this)
        settingsManager = SettingsManager(this)
        scrollView = findViewById(R.id.withdrawScroll)
        // Separate launches, so neither fetch waits for the other to finish.
        lifecycleScope.launch { fetchWithdrawSettings(this@WithdrawFundsActivity) }
        lifecycleScope.launch { fetchContactInfo() }
        findViewById<View>(R.id.tvWithdrawRules).setOnClickListener { WithdrawRulesHelper.showRulesDialog(this) }

        findViewById<View>(R.id.btnWithdrawSubmit).setOnClickListener {
            val amountText = findViewById<EditText>(R.id.etWithdrawAmount).text.toString().trim()
            // Any checked id other than the bank button counts as UPI, including no selection at
            // all.
            val method = if (findViewById<RadioGroup>(R.id.rgWithdrawMethod).checkedRadioButtonId == R.id.rbMethodBank)
                getString(R.string.withdraw_method_bank) else getString(R.string.withdraw_method_upi)
            val remark = findViewById<EditText>(R.id.etWithdrawRemark).text.toString().trim()
            // A missing mobile is sent as an empty string rather than stopping the request.
            val mobile = prefManager.getMobile() ?: ""
            lifecycleScope.launch {
                // The amount goes both as an Int and as typed text. Input like "12.5" or ""
                // becomes 0 while the text is kept as entered.
                submitWithdraw(amountText.toIntOrNull() ?: 0, amountText, mobile, method, remark)
            }
        }
    }

    fun showResult(title: String, message: String, amountText: String, success: Boolean) {
        val panel = findViewById<View>(R.id.withdrawResult)
        // Green on success, the error colour otherwise.
        panel.setBackgroundColor(ContextCompat.getColor(this, if (success) R.color.play_green else R.color.error))
        findViewById<TextView>(R.id.tvResultTitle).text = title
        findViewById<TextView>(R.id.tvResultMessage).text = message
        // The amount is shown exactly as typed, inside the wallet amount format.
        findViewById<TextView>(R.id.tvResultAmount).text = getString(R.string.wallet_amount_fmt, amountText)
        // The panel is only ever made visible here; nothing in this screen hides it again.
        panel.visibility = View.VISIBLE
    }
}
