/*
 * Requests settings again by passing fetchSettings the attempt number plus one.
 */
package com.qualatix.ui

internal fun retryFetchSettings(activity: HomeActivity, attempt: Int) {
    activity.fetchSettings(attempt + 1)
}
