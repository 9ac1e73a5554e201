/*
 * java.time time-of-day formatters grouped by pattern, with extra names pointing at the same four
 * patterns. Each call builds a new formatter for the given locale.
 */
package unnamed

import java.time.format.DateTimeFormatter
import java.util.Locale

// The time-of-day patterns the bet screens try in turn on an upper-cased market time.

object DateTimeFormats {
    /** "9:30 AM" */
    @JvmStatic fun dateFormatter(locale: Locale): DateTimeFormatter = DateTimeFormatter.ofPattern("h:mm a", locale)
    /**
     * Alias of dateFormatter, which uses the one-digit-hour 12-hour pattern.
     */
    @JvmStatic fun timeFormatter(locale: Locale) = dateFormatter(locale)
    @JvmStatic fun primaryFormatter(locale: Locale) = dateFormatter(locale)

    /** "9:30", "09:30" or "09:30:00" */
    @JvmStatic fun fallbackFormatter(locale: Locale): DateTimeFormatter = DateTimeFormatter.ofPattern("H:mm[:ss]", locale)
    @JvmStatic fun fallbackTimeFormatter(locale: Locale) = fallbackFormatter(locale)
}

object TimePatternFormats {
    /** "09:30 AM" */
    @JvmStatic fun timeFormatter(locale: Locale): DateTimeFormatter = DateTimeFormatter.ofPattern("hh:mm a", locale)
    /**
     * Alias of the two-digit-hour 12-hour pattern.
     */
    @JvmStatic fun patternFormatter(locale: Locale) = timeFormatter(locale)
    @JvmStatic fun formatter(locale: Locale) = timeFormatter(locale)
}

object TimeOnlyFormats {
    /** "21:30" */
    @JvmStatic fun timeFormatter(locale: Locale): DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm", locale)
    @JvmStatic fun formatter(locale: Locale) = timeFormatter(locale)
}

object TimeFormats {
    /**
     * Delegates to the two-digit-hour pattern, so with an English locale, half past nine in the
     * evening formats as "09:30 PM".
     */
    @JvmStatic fun forLocale(locale: Locale) = TimePatternFormats.timeFormatter(locale)
}
