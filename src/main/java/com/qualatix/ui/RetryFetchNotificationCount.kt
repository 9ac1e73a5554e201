/*
 * Requests the next notification-count fetch by passing attempt plus one.
 */
package com.qualatix.ui

fun HomeActivity.retryFetchNotificationCount(attempt: Int) {
    fetchNotificationCount(attempt + 1)
}
