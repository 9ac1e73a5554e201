package com.qualatix.ui

import com.qualatix.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Coroutine body for fetchResults retry loop.
 *
 * Behavior:
 *  1. API call (limit=200)
 *  2. On success+valid body: build map, refresh, update UI
 *  3. On success but invalid body: retry (1.5s) on main thread
 *  4. On unsuccessful response: retry (1.5s) on main thread
 *  5. On failure: retry (1.5s) on main thread
 *  6. After exhaustion: do nothing
 */
suspend fun fetchResultsCoroutine(
    activity: HomeActivity,
    attempt: Int,
    maxAttempts: Int
) {
    // Every exit path either applies results, schedules one retry, or gives up; at most one
    // follow-up fetch is started per call.
    try {
        val api = ApiClient.getInstance().apiService
        val params = mapOf("limit" to "200")
        val response = api.getResults(params)

        if (response.isSuccessful) {
            val data = response.body()
            // An unsuccessful HTTP status and an invalid body are retried on separate paths but
            // with the same 1.5s delay.
            if (data != null && data.isValid()) {
                withContext(Dispatchers.Main) {
                    com.qualatix.ui.applyResultsUpdate(activity, data)
                }
                return
            }
            // success but invalid body — retry
            if (attempt >= maxAttempts) return
            // Delay runs on the calling dispatcher before switching, so the main thread is never
            // blocked while waiting.
            delay(1500)
            withContext(Dispatchers.Main) { com.qualatix.ui.retryFetchResults(activity, attempt) }
            // Without this return the invalid-body case would fall through and schedule a second
            // retry.
            return
        }

        // response not successful — retry
        if (attempt >= maxAttempts) return
        delay(1500)
        withContext(Dispatchers.Main) { com.qualatix.ui.retryFetchResultsAfterFailedRequest(activity, attempt) }
    } catch (e: Exception) {
        // onFailure — retry
        if (attempt >= maxAttempts) return
        delay(1500)
        withContext(Dispatchers.Main) { com.qualatix.ui.retryFetchResultsAfterError(activity, attempt) }
    }
}
