package com.qualatix.ui

import android.view.View
import android.view.animation.OvershootInterpolator

object UiUtils {
    /**
     * Brings each view (hidden, shrunk and shifted down beforehand) to full opacity, size and place,
     * one after another 80 ms apart, with an overshoot.
     */
    @JvmStatic
    fun staggerRevealViews(views: List<View>) {
        // The delay grows with position: the fourth view (i = 3) starts after 240 ms and settles
        // by 540 ms. An empty list does nothing.
        views.forEachIndexed { i, view ->
            view.animate().alpha(1f).scaleX(1f).scaleY(1f).translationY(0f)
                .setStartDelay(i * 80L).setDuration(300L)
                .setInterpolator(OvershootInterpolator()).start()
        }
    }
}
