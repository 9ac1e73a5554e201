package unnamed

import android.view.View
import android.view.ViewGroup

/**
 * Sequence of the view and all its descendants (depth-first).
 */
private fun allViews(view: View): Sequence<View> = sequence {
    // The parent comes before its children, so the root is always first.
    yield(view)
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) {
            yieldAll(allViews(view.getChildAt(i)))
        }
    }
}
