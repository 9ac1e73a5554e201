package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.qualatix.R
import com.qualatix.model.SettingsData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The app settings from get_settings, cached in "app_settings_prefs" (the file Home also writes).
 * A load fetches from the server only when the cache is older than CACHE_MS or was never filled.
 */
class SettingsManager(context: Context) {
    /**
     * The application context is kept so the manager never holds on to an Activity.
     */
    private val context: Context = context.applicationContext
    val prefs: SharedPreferences = context.getSharedPreferences("app_settings_prefs", Context.MODE_PRIVATE)

    /**
     * An empty message with allowed set to true means the bid passed.
     */
    class SettingsCheckResult(val message: String, val allowed: Boolean) {
        val isValid: Boolean get() = allowed
    }

    suspend fun loadSettings() {
        // A missing last_fetch_time reads as 0, so the first load always fetches. Only
        // applySettings stamps the time, so a failed fetch is retried on the next load.
        if (System.currentTimeMillis() - prefs.getLong("last_fetch_time", 0L) >= CACHE_MS) fetchSettingsFromServer()
    }
    suspend fun refresh() = loadSettings()
    suspend fun load() = loadSettings()

    fun fetchSettingsAsync() {
        // This coroutine is tied to no lifecycle; it outlives the caller and nothing waits for its
        // result.
        CoroutineScope(Dispatchers.IO).launch { fetchSettingsFromServer() }
    }

    /**
     * Uses the same default as the upper bound in validateBid.
     */
    fun getResolvedMaxBidPoints(): Int = prefs.getInt("max_bid", 10000)

    fun validateBid(points: Int): SettingsCheckResult {
        // Both bounds are inclusive: with the defaults, 10 and 10000 pass, 9 and 10001 fail.
        val min = prefs.getInt("min_bid", 10)
        val max = prefs.getInt("max_bid", 10000)
        return when {
            points < min -> SettingsCheckResult(context.getString(R.string.bid_min_fmt, min), false)
            points > max -> SettingsCheckResult(context.getString(R.string.bid_max_fmt, max), false)
            else -> SettingsCheckResult("", true)
        }
    }
    fun checkBidPoints(points: Int) = validateBid(points)

    fun getMinWithdraw(): Int = prefs.getInt("min_withdraw", 500)
    fun minimumAmount(): Int = getMinWithdraw()

    /**
     * With the defaults this gives "09:00 AM to 06:00 PM".
     */
    fun withdrawTimeMessage(): String =
        formatTime(prefs.getString("withdraw_open_time", "09:00") ?: "09:00") + " to " +
            formatTime(prefs.getString("withdraw_close_time", "18:00") ?: "18:00")

    fun depositTimeMessage(): String = context.getString(R.string.deposit_hours)

    fun closedMessage(): String = context.getString(
        R.string.withdraw_hours_fmt,
        formatTime(prefs.getString("withdraw_open_time", "09:00") ?: "09:00"),
        formatTime(prefs.getString("withdraw_close_time", "18:00") ?: "18:00")
    )

    /** No setting names offline games, so they are never skipped. */
    fun isOfflineSkipped(): Boolean = false

    /** Writes the server's values with their defaults, as Home's settings loop does. */
    fun applySettings(s: SettingsData) {
        // A missing or non-integer value falls back to its default, so a minBid of "abc" stores
        // 10. The fetch time is stamped in the same edit, which restarts the cache period.
        prefs.edit()
            .putInt("min_deposit", s.minDeposit?.toIntOrNull() ?: 100)
            .putInt("max_deposit", s.maxDeposit?.toIntOrNull() ?: 50000)
            .putInt("min_withdraw", s.minWithdraw?.toIntOrNull() ?: 500)
            .putInt("max_withdraw", s.maxWithdraw?.toIntOrNull() ?: 50000)
            .putInt("min_transfer", s.minTransfer?.toIntOrNull() ?: 100)
            .putInt("max_transfer", s.maxTransfer?.toIntOrNull() ?: 10000)
            .putInt("min_bid", s.minBid?.toIntOrNull() ?: 10)
            .putInt("max_bid", s.maxBid?.toIntOrNull() ?: 10000)
            .putInt("welcome_bonus", s.welcomeBonus?.toIntOrNull() ?: 0)
            .putString("withdraw_open_time", s.withdrawOpenTime ?: "09:00")
            .putString("withdraw_close_time", s.withdrawCloseTime ?: "18:00")
            .putString("share_link", s.shareLink ?: "")
            .putString("website", s.website ?: "")
            .putLong("last_fetch_time", System.currentTimeMillis())
            .apply()
    }

    // Every value is read from prefs when needed and nothing listens for updates or re-fetches on
    // a timer, so these three steps of a fetch have nothing to do.
    fun refreshCache() {}
    fun scheduleRefresh() {}
    fun notifyUpdated() {}

    companion object {
        /**
         * 10 × 60 × 1000 = 600000 ms, that is ten minutes.
         */
        const val CACHE_MS = 10 * 60 * 1000L

        /** "09:00" → "09:00 AM"; text that is not "HH:mm" comes back as it is. */
        @JvmStatic
        fun formatTime(hhmm: String): String = try {
            // Locale.ENGLISH keeps AM/PM in English whatever the device language is.
            LocalTime.parse(hhmm, DateTimeFormatter.ofPattern("HH:mm"))
                .format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH))
        } catch (e: Exception) {
            hhmm
        }
    }
}
