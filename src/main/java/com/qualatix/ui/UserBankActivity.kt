package com.qualatix.ui

import com.qualatix.R
import unnamed.PageActivity

/** A page with its title and the template's empty state (the first commit gives it no content). */
class UserBankActivity : PageActivity() {
    /**
     * The layout is the wallet page template. Only the title, menu ids and empty text differ from
     * page to page.
     */
    override fun layoutResId() = R.layout.activity_page_template_wallet
    override fun titleResId() = R.string.bank_details_title
    /**
     * Both the drawer and the bottom bar mark the wallet item as current on this page.
     */
    override fun navMenuId() = R.id.nav_wallet
    override fun bottomNavMenuId() = R.id.bottom_wallet
    override fun emptyTextResId() = R.string.bank_details_empty
}
