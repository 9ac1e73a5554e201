package unnamed

import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat
import com.qualatix.R

/** The normal text colour (e.g. a total within the balance). */
object ResourceColors {
    /**
     * With a null theme, the colour is resolved without theme attributes.
     */
    @JvmStatic fun getColor(res: Resources): Int = ResourcesCompat.getColor(res, R.color.text_primary, null)
    @JvmStatic fun getTextColor(res: Resources) = getColor(res)
    @JvmStatic fun defaultTextColor(res: Resources) = getColor(res)
    @JvmStatic fun normalColor(res: Resources) = getColor(res)
    @JvmStatic fun defaultColor(res: Resources) = getColor(res)
}

object ThemeColors {
    /** A total above the balance. */
    @JvmStatic fun errorColor(res: Resources): Int = ResourcesCompat.getColor(res, R.color.error, null)
    /**
     * This is the same colour as errorColor, under the name the over-limit check uses.
     */
    @JvmStatic fun overLimitColor(res: Resources) = errorColor(res)

    /** The text of the session button not chosen. */
    @JvmStatic fun unselectedColor(res: Resources): Int = ResourcesCompat.getColor(res, R.color.text_secondary, null)
}

object SessionColors {
    /** The text of the chosen session button (on session_btn_selected). */
    @JvmStatic fun selectedColor(res: Resources): Int = ResourcesCompat.getColor(res, R.color.white, null)
}
