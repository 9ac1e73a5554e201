/*
 * Fetches app settings from the server, caches them in private shared preferences, and then
 * applies them to the activity on the main thread. A usable successful response ends the call. A
 * failed or unsuccessful response, or an exception, retries after 1.5 seconds while attempt is
 * below maxAttempts. Missing or non-numeric limits fall back to fixed defaults.
 */
package com.qualatix.ui

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import unnamed.ApiClient
import unnamed.SettingsRequest

internal suspend fun fetchSettings(activity: HomeActivity, attempt: Int, maxAttempts: Int) {
    try {
        val response = ApiClient.service().settings(SettingsRequest)
        if (response.isSuccessful) {
            val body = response.data
            // Both the HTTP status and the body's own success flag must hold; otherwise control
            // falls through to the retry below.
            if (body != null && body.isSuccess) {
                val settings = body.data
                if (settings != null) {
                    activity.getSharedPreferences("app_settings_prefs", Context.MODE_PRIVATE).edit().apply {
                        // Text such as "1,000" makes toIntOrNull return null, so 100 is stored
                        // instead.
                        putInt("min_deposit", settings.minDeposit?.toIntOrNull()   ?: 100)
                        putInt("max_deposit", settings.maxDeposit?.toIntOrNull()   ?: 50000)
                        putInt("min_withdraw", settings.minWithdraw?.toIntOrNull() ?: 500)
                        putInt("max_withdraw", settings.maxWithdraw?.toIntOrNull() ?: 50000)
                        putInt("min_transfer", settings.minTransfer?.toIntOrNull() ?: 100)
                        putInt("max_transfer", settings.maxTransfer?.toIntOrNull() ?: 10000)
                        putInt("min_bid", settings.minBid?.toIntOrNull()           ?: 10)
                        putInt("max_bid", settings.maxBid?.toIntOrNull()           ?: 10000)
                        putInt("welcome_bonus", settings.welcomeBonus?.toIntOrNull() ?: 0)
                        putString("withdraw_open_time", settings.withdrawOpenTime   ?: "09:00")
                        putString("withdraw_close_time", settings.withdrawCloseTime ?: "18:00")
                        putString("share_link", settings.shareLink                  ?: "")
                        putString("website", settings.website                       ?: "")
                        putLong("last_fetch_time", System.currentTimeMillis())
                        apply()
                    }
                    // applySettingsName runs on the main thread after the preferences have been
                    // written.
                    withContext(Dispatchers.Main) { applySettingsName(activity, settings) }
                }
                // A successful body whose data is null also returns here, so it is never retried.
                return
            }
        }
        // Retry after a short pause while attempts remain
        if (attempt < maxAttempts) { delay(1500L); withContext(Dispatchers.Main) { retryFetchSettings(activity, attempt) } }
    } catch (ex: Exception) {
        Log.e("HomeActivity", "Error fetching settings: ${ex.message}")
        // For example, with maxAttempts 3, attempts 1 and 2 retry and attempt 3 stops.
        if (attempt < maxAttempts) { delay(1500L); withContext(Dispatchers.Main) { retryFetchSettingsAfterError(activity, attempt) } }
    }
}
