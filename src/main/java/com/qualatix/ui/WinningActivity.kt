package com.qualatix.ui

import com.qualatix.R
import unnamed.PageActivity

/** A page with its title and the template's empty state (the first commit gives it no content). */
class WinningActivity : PageActivity() {
    /**
     * This reuses the wallet page template layout. Only the title, bottom item and empty text
     * differ.
     */
    override fun layoutResId() = R.layout.activity_page_template_wallet
    override fun titleResId() = R.string.winning_title
    override fun bottomNavMenuId() = R.id.bottom_winning
    override fun emptyTextResId() = R.string.winning_empty
}
