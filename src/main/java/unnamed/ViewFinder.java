package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

/** Looks a view up by its resource name; a missing view throws with the caller's message. */
public final class ViewFinder {
    private ViewFinder() {}

    public static View findViewByName(Activity activity, Resources res, String name, String defType, String message) {
        View view = activity.findViewById(res.getIdentifier(name, defType, activity.getPackageName()));
        // Throws instead of returning null, so the caller gets its own message rather than a later
        // bare NullPointerException.
        if (view == null) throw new NullPointerException(message);
        return view;
    }
}
