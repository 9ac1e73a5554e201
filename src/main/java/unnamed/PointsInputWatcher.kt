/*
 * TextWatcher for the points field that calls the activity's updateSummary after each edit is
 * applied. The before-change and during-change callbacks are left empty.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.qualatix.ui.JodiBulkActivity

/** Jodi Bulk: totals follow the points typed. */
class PointsInputWatcher(private val activity: JodiBulkActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) = activity.updateSummary()
}
