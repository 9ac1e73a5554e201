/*
 * Moves the notification-count retry forward by calling fetchNotificationCount with attempt + 1.
 */
package com.qualatix.ui

internal fun advanceNotificationCountRetry(activity: HomeActivity, attempt: Int) {
    activity.fetchNotificationCount(attempt + 1)
}
