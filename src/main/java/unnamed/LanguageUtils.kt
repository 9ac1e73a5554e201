package unnamed

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The app language: the code saved in "radhamatka_prefs". BaseActivity wraps each screen's context
 * with it, so a saved language applies from the next screen opened.
 */
object LanguageUtils {
    /**
     * The code is kept in the same prefs file as PrefManager's user details.
     */
    private const val KEY = "app_language"

    /** (code, name in its own script, name in English) */
    @JvmField
    val languages: List<Triple<String, String, String>> = listOf(
        Triple("en", "English", "English"),
        Triple("hi", "हिन्दी", "Hindi")
    )

    /**
     * Falls back to "en" when no language has been saved.
     */
    @JvmStatic
    fun getSelectedLanguage(context: Context): String =
        context.getSharedPreferences("radhamatka_prefs", Context.MODE_PRIVATE).getString(KEY, "en") ?: "en"

    @JvmStatic
    fun setLanguage(context: Context, code: String) {
        // apply() writes to disk in the background, but the next read already sees the new code.
        context.getSharedPreferences("radhamatka_prefs", Context.MODE_PRIVATE).edit().putString(KEY, code).apply()
    }

    /** The context with the saved language as its locale. */
    @JvmStatic
    fun wrap(context: Context): Context {
        val config = Configuration(context.resources.configuration)
        // A code that is not in languages still becomes a Locale, and resources then fall back to
        // their defaults.
        config.setLocale(Locale(getSelectedLanguage(context)))
        return context.createConfigurationContext(config)
    }
}
