/*
 * Fetches contact info off the main thread and applies a valid result on the main dispatcher.
 * Otherwise it passes the next attempt number to a one-argument fetchContactInfo on the main
 * dispatcher. Three flags carry each outcome out of the guarded request, so the pause and the
 * retry call run after it.
 */
package com.qualatix.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import unnamed.ApiClient
import unnamed.SettingsRequest

/**
 * Loads the contact info. On failure it waits 1.5 s and asks the activity to try again
 * with the next attempt, as long as [attempt] is below [maxRetries].
 */
suspend fun HomeActivity.fetchContactInfo(attempt: Int, maxRetries: Int) {
    var needFirstRetry  = false
    var needSecondRetry = false
    var needThirdRetry  = false

    try {
        val response = ApiClient.apiService.getContactInfo(SettingsRequest)
        val data     = if (response.isSuccess) response.data else null

        when {
            data != null && data.isValid() -> {
                withContext(Dispatchers.Main) {
                    // A valid payload without a contact updates nothing, and the function still
                    // returns without a retry.
                    val contact = data.contact ?: return@withContext
                    contactName = contact.name ?: ""
                    contact.process()
                }
                return
            }
            // For example, attempt 2 with maxRetries 3 waits 1.5 s and requests attempt 3, while
            // attempt 3 of 3 just returns.
            attempt < maxRetries -> {
                delay(1500L)
                needFirstRetry = true
            }
            else -> return
        }
    } catch (e: Exception) { needSecondRetry = true }

    if (needFirstRetry) {
        try {
            withContext(Dispatchers.Main) {
                fetchContactInfo(attempt + 1)
            }
            return
        } catch (e: Exception) { needThirdRetry = true }
    }

    // A thrown request or a failed first retry call pauses only while attempt is still below
    // maxRetries.
    if (needSecondRetry || needThirdRetry) {
        if (attempt >= maxRetries) return
        delay(1500L)
    }

    withContext(Dispatchers.Main) {
        fetchContactInfo(attempt + 1)
    }
}
