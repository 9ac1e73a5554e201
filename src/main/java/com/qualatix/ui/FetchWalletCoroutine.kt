package com.qualatix.ui

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Performs one wallet fetch attempt and resumes the given continuation through a Main-thread
 * handler for each outcome.
 */
class FetchWalletCoroutine(
    private val mobileNumber: String,
    private val attempt: Int,
    private val retryLimit: Int,
    private val activity: HomeActivity,
    private val continuation: CancellableContinuation<Unit>
) {
    suspend fun run() {
        try {
            val response = ApiClient.apiService.fetchWallet(mapOf("mobile" to mobileNumber))
            if (response.isSuccessful) {
                val data = response.data
                if (data != null && data.isValid()) {
                    withContext(Dispatchers.Main) { FetchWalletHeaderUpdate(data, activity, continuation) }
                } else {
                    // An invalid or missing body is retried the same way as an HTTP failure while
                    // attempt is below retryLimit.
                    if (attempt < retryLimit) {
                        // Each retry waits 1500 ms before the next attempt is handed off.
                        delay(1500)
                        withContext(Dispatchers.Main) { FetchWalletRetryOne(activity, attempt, continuation) }
                    } else {
                        withContext(Dispatchers.Main) { FetchWalletCallbackOne(continuation) }
                    }
                }
            } else {
                if (attempt < retryLimit) {
                    delay(1500)
                    withContext(Dispatchers.Main) { FetchWalletRetryTwo(activity, attempt, continuation) }
                } else {
                    withContext(Dispatchers.Main) { FetchWalletCallbackTwo(continuation) }
                }
            }
        } catch (e: Exception) {
            if (attempt < retryLimit) {
                delay(1500)
                withContext(Dispatchers.Main) { FetchWalletRetryThree(activity, attempt, continuation) }
            } else {
                withContext(Dispatchers.Main) { FetchWalletCallbackThree(continuation) }
            }
        }
    }
}
