package com.qualatix.ui

import com.qualatix.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Coroutine body for fetchNotificationCount retry loop.
 *
 * Behavior:
 *  1. API call with user_id + last_seen_id
 *  2. On success + valid body: update badge on main thread
 *  3. Otherwise: retry (1.5s) on main thread
 *  4. On failure: retry (1.5s) on main thread
 */
suspend fun notificationCountCoroutine(
    activity: HomeActivity,
    attempt: Int,
    maxAttempts: Int
) {
    // Any exception from the request or prefs lands in the catch below and is retried there, so a
    // network error never escapes this coroutine.
    try {
        val userId = activity.prefManager.userId
        val lastSeen = activity.prefManager.lastSeenNotificationId

        val api = ApiClient.getInstance().apiService
        val body = mapOf(
            "user_id" to userId.toString(),
            "last_seen_id" to lastSeen.toString()
        )
        // This is a suspend call; the badge is touched only after the dispatcher switch below.
        val response = api.getNotificationCount(body)

        if (response.isSuccessful) {
            val data = response.body()
            if (data != null && data.isValid()) {
                // A valid body with a missing payload or count still resets the badge to zero
                // rather than retrying.
                val count = data.getPayload()?.count ?: 0
                withContext(Dispatchers.Main) {
                    activity.updateNotificationBadge(count)
                }
                // Returning here stops the chain: only failed attempts schedule another fetch.
                return
            }
        }

        // Attempt counts up from the caller; once it reaches maxAttempts the badge is left
        // unchanged.
        if (attempt >= maxAttempts) return
        delay(1500)
        withContext(Dispatchers.Main) {
            activity.retryFetchNotificationCount(attempt)
        }
    } catch (e: Exception) {
        if (attempt >= maxAttempts) return
        delay(1500)
        withContext(Dispatchers.Main) {
            com.qualatix.ui.advanceNotificationCountRetry(activity, attempt)
        }
    }
}
