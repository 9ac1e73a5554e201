/*
 * Handles three tap actions chosen by code; first and second are cast per code, so a mismatched
 * pair throws ClassCastException.
 */
package unnamed

import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.qualatix.ui.JodiBulkActivity
import com.qualatix.ui.MotorActivity

/** 4 Jodi Bulk chip removed, 5 Motor bid row deleted (by position), 8 rules sheet accepted. */
class DeleteBidListener(private val first: Any, private val second: Any, private val action: Int) : View.OnClickListener {
    /**
     * Same listener with action given second, so either argument order builds it.
     */
    constructor(first: Any, action: Int, second: Any) : this(first, second, action)

    override fun onClick(v: View) {
        when (action) {
            4 -> (first as JodiBulkActivity.JodiAdapter).onRemove.invoke(second as String)
            5 -> {
                // The position is read at tap time, so it stays right after rows above were
                // removed; NO_POSITION means the row is leaving and the tap is ignored.
                val pos = (first as RecyclerView.ViewHolder).bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    (second as MotorActivity.BidsAdapter).onDeleteListener.invoke(pos.toString())
                }
            }
            // Only second is used here; first is ignored.
            8 -> (second as Dialog).dismiss()
        }
    }
}
