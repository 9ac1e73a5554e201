package com.qualatix.ui

import android.widget.TextView
import com.qualatix.R
import unnamed.BalanceData
import unnamed.formatCurrency

internal fun fetchWalletHeaderUpdate(balance: BalanceData, activity: HomeActivity, onDone: (() -> Unit)?) {
    // A missing balance shows as "0" rather than blank.
    val amount = balance.info?.amount ?: "0"
    activity.tvWalletBalance.text = formatCurrency(amount)
    try {
        // The drawer header may lack this view. Any failure is swallowed so onDone still runs.
        // The header is looked up through getHeaderView: before the drawer's first layout it is
        // not yet a descendant of navigationView.
        activity.navigationView.getHeaderView(0).findViewById<TextView>(R.id.headerBalance)?.text = "₹ $amount"
    } catch (ignored: Exception) {}
    onDone?.invoke()
}
