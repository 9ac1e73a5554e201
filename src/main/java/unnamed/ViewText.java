/*
 * Returns a TextView's current text as a String; the view must not be null.
 */
package unnamed;

import android.widget.TextView;

public final class ViewText {
    private ViewText() {}

    public static String textOf(TextView view) { return view.getText().toString(); }
}
