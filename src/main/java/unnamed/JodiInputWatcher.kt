package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.qualatix.ui.JodiBulkActivity

/** Jodi Bulk: a jodi is added as soon as its two digits are typed. */
class JodiInputWatcher(private val activity: JodiBulkActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {
        // Only a text of exactly two characters adds a jodi; shorter or longer input does nothing.
        if (s.length == 2) activity.addJodi(s.toString())
    }
}
