package com.qualatix.ui

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** A grid that never scrolls itself; the screen's scroll view scrolls it. */
class NonScrollingGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    /**
     * Returning false keeps the grid from taking vertical drags, so they reach the enclosing
     * scroll view.
     */
    override fun canScrollVertically(): Boolean = false
}
