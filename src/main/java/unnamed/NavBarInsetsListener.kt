/*
 * Keeps a view above the navigation bar by setting its bottom margin to initialBottom plus the
 * bar's bottom inset on every inset dispatch; the view needs FrameLayout.LayoutParams or the cast
 * throws.
 */
package unnamed

import android.view.View
import android.widget.FrameLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

class NavBarInsetsListener(val initialBottom: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        val frame = view.layoutParams as FrameLayout.LayoutParams
        frame.bottomMargin = initialBottom + navInsets.bottom
        view.layoutParams = frame
        return insets
    }
}
