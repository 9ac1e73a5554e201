package com.qualatix.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qualatix.R
import unnamed.PageActivity

/** A page with its title and the template's empty state (the first commit gives it no content). */
class UserBankActivity : PageActivity() {
    override fun layoutResId() = R.layout.activity_page_template_wallet
    override fun titleResId() = R.string.bank_details_title
    override fun navMenuId() = R.id.nav_wallet
    override fun bottomNavMenuId() = R.id.bottom_wallet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView?.findViewById<View>(R.id.tvBalance)?.visibility = View.GONE
        emptyTransactionsContainer.findViewById<TextView>(R.id.tvEmptySubtitle).text = getString(R.string.bank_details_empty)
        emptyTransactionsContainer.visibility = View.VISIBLE
    }
}
