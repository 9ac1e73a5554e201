/*
 * Runs after an unsuccessful results response, calling fetchResults with the next attempt number.
 */
package com.qualatix.ui

internal fun retryFetchResultsAfterFailedRequest(activity: HomeActivity, attempt: Int) {
    activity.fetchResults(attempt + 1)
}
