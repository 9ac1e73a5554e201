/*
 * Fetches the wallet for one mobile number in a single request and hands every outcome to a helper
 * on the Main dispatcher. A valid body goes to the header update. An invalid body, an unsuccessful
 * response and a thrown exception each take their own retry-or-end pair. Whether to retry depends
 * only on comparing attempt with retryLimit.
 */
package com.qualatix.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import unnamed.ApiClient

/**
 * Performs one wallet fetch attempt and hands each outcome to a Main-thread helper, which ends
 * with onDone or a retry.
 */
class FetchWalletCoroutine(
    private val mobileNumber: String,
    private val attempt: Int,
    private val retryLimit: Int,
    private val activity: HomeActivity,
    private val onDone: (() -> Unit)?
) {
    /**
     * The 1500 ms delay runs before switching to Main, so the pause suspends this coroutine rather
     * than blocking the UI thread.
     */
    suspend fun run() {
        try {
            val response = ApiClient.apiService.fetchWallet(mapOf("mobile" to mobileNumber))
            if (response.isSuccessful) {
                val data = response.data
                if (data != null && data.isValid()) {
                    withContext(Dispatchers.Main) { fetchWalletHeaderUpdate(data, activity, onDone) }
                } else {
                    // With retryLimit 3, attempt 2 waits and retries, while attempt 3 goes to the
                    // end helper. The same comparison is repeated in the other two failure
                    // branches.
                    if (attempt < retryLimit) {
                        delay(1500)
                        withContext(Dispatchers.Main) { retryFetchWalletAfterInvalidBody(activity, onDone, attempt) }
                    } else {
                        withContext(Dispatchers.Main) { endFetchWalletAfterInvalidBody(onDone) }
                    }
                }
            } else {
                if (attempt < retryLimit) {
                    delay(1500)
                    withContext(Dispatchers.Main) { retryFetchWalletAfterFailedRequest(activity, onDone, attempt) }
                } else {
                    withContext(Dispatchers.Main) { endFetchWalletAfterFailedRequest(onDone) }
                }
            }
        } catch (e: Exception) {
            // The try also wraps the withContext calls above, so an exception thrown by
            // fetchWalletHeaderUpdate or a retry helper lands here too and is treated as a request
            // error.
            if (attempt < retryLimit) {
                delay(1500)
                withContext(Dispatchers.Main) { retryFetchWalletAfterError(activity, onDone, attempt) }
            } else {
                withContext(Dispatchers.Main) { endFetchWalletAfterError(onDone) }
            }
        }
    }
}
