/*
 * Fetches settings from the server and returns true only when the response, its isSuccess flag and
 * its settings payload all check out. In that case it calls applySettings, refreshCache,
 * scheduleRefresh and notifyUpdated in that order. Every other outcome, including exceptions,
 * returns false.
 */
package unnamed

import android.util.Log

internal suspend fun SettingsManager.fetchSettingsFromServer(): Boolean {
        try {
            val response = ApiClient.apiService().getSettings(SettingsRequest())
            if (response.isSuccessful) {
                val data = response.data
                if (data != null && data.isSuccess) {
                    val s = data.settings
                    if (s != null) {
                        applySettings(s)
                        refreshCache()
                        scheduleRefresh()
                        notifyUpdated()
                        return true
                    }
                    // A successful reply with no settings returns false without logging.
                    return false
                }
            }
            // This is reached both when the HTTP call fails and when data is null or not
            // isSuccess.
            Log.e("SettingsManager", "API failed: ${response.error.message}")
            return false
        } catch (e: Exception) {
            Log.e("SettingsManager", "Error fetching settings: ${e.message}")
            return false
        }
    }
