/*
 * Runs after the results request throws, calling fetchResults with the next attempt number.
 */
package com.qualatix.ui

internal fun retryFetchResultsAfterError(activity: HomeActivity, attempt: Int) {
    activity.fetchResults(attempt + 1)
}
