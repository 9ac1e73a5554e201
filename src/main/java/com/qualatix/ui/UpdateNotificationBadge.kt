/*
 * Shows the badge for positive counts and hides it for zero or less.
 */
package com.qualatix.ui

import android.view.View

fun HomeActivity.updateNotificationBadge(count: Int) {
    if (count > 0) {
        tvNotificationBadge.visibility = View.VISIBLE
        // For example, 100 shows "99+" and 7 shows "7".
        tvNotificationBadge.text = if (count > 99) "99+" else count.toString()
    } else {
        tvNotificationBadge.visibility = View.GONE
    }
}
