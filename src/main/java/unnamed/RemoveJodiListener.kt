package unnamed

import com.qualatix.ui.JodiBulkActivity

/** Jodi Bulk chip removed: drops that jodi from the list. */
class RemoveJodiListener(private val activity: JodiBulkActivity) : (String) -> Unit {
    override fun invoke(jodi: String) {
        val index = activity.jodis.indexOf(jodi)
        // An unknown jodi is ignored. If the jodi appears more than once, only the first match is
        // removed.
        if (index < 0) return
        activity.jodis.removeAt(index)
        activity.jodiAdapter.notifyItemRemoved(index)
        activity.updateSummary()
    }
}
