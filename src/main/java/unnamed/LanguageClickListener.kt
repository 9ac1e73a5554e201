package unnamed

import android.view.View
import com.qualatix.ui.LanguageSelectActivity

/**
 * 3 language row tapped: hands the row's language code to the adapter's onSelect callback.
 */
class LanguageClickListener(private val target: Any, private val action: Int, private val code: String) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            // Any other action value does nothing. With action 3, target must be a
            // LanguageAdapter.
            3 -> (target as LanguageSelectActivity.LanguageAdapter).onSelect.invoke(code)
        }
    }
}
