/*
 * Does the same as retryFetchSettings: calls fetchSettings with attempt + 1.
 */
package com.qualatix.ui

internal fun retryFetchSettingsAfterError(activity: HomeActivity, attempt: Int) {
    activity.fetchSettings(attempt + 1)
}
