/*
 * Lazily walks a view tree depth-first, yielding each descendant before its children, excluding
 * the root.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

internal fun ViewGroup.descendants(): Sequence<View> = sequence {
    for (index in 0 until childCount) {
        val child = getChildAt(index)
        yield(child)

        if (child is ViewGroup) {
            yieldAll(child.descendants())
        }
    }
}
