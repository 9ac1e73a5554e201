package unnamed

import android.view.View
import com.qualatix.ui.JodiBulkActivity

/** 6 Jodi Bulk: add the typed jodi; 13 info button: the popup for the kind. */
class BackClickListener(private val target: Any, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            6 -> {
                val activity = target as JodiBulkActivity
                // The trimmed text is passed as is, and any checks are left to addJodi.
                activity.addJodi(activity.jodiInput.text.toString().trim())
            }
            // For action 13 the target is an InfoKind, not an activity.
            13 -> showInfoPopup(v.context, target as InfoKind)
        }
    }
}
