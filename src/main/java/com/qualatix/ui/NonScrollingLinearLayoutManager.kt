package com.qualatix.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A vertical list that never scrolls itself; the screen's scroll view scrolls it. */
class NonScrollingLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    /**
     * Returning false keeps the list from taking vertical drags, so they reach the enclosing
     * scroll view.
     */
    override fun canScrollVertically(): Boolean = false
}
