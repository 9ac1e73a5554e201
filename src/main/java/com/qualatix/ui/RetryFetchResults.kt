/*
 * Runs on the main thread after a successful but invalid results body, refetching with attempt +
 * 1.
 */
package com.qualatix.ui

internal fun retryFetchResults(activity: HomeActivity, attempt: Int) {
    activity.fetchResults(attempt + 1)
}
