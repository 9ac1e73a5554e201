/*
 * Shows or hides the notification count badge of the given activity, and does nothing when that
 * activity's layout has no tvNotificationBadge view.
 */
package com.qualatix.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.qualatix.R

object NotificationBadgeHelper {
    fun updateBadge(activity: Activity, count: Int) {
        val badge = activity.findViewById<TextView>(R.id.tvNotificationBadge) ?: return
        // Zero or negative counts hide the badge; counts above 99 show "99+".
        if (count > 0) {
            badge.visibility = View.VISIBLE
            badge.text = if (count > 99) "99+" else count.toString()
        } else {
            badge.visibility = View.GONE
        }
    }
}
