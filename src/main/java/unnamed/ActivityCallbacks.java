/*
 * One object serves three callback interfaces, and the target's runtime type depends on which
 * callback is used: a scroll check for swipe-refresh on a game screen, cursor handlers for an
 * event database, and bottom navigation for the add-funds screen. In apply, code 2 groups cursor
 * rows into a map of sets keyed by id, and any other code records each row as a dropped event.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationBarView;

import com.qualatix.R;
import com.qualatix.ui.AddFundsActivity;
import com.qualatix.ui.HomeActivity;
import com.qualatix.ui.MainGaliDisawarActivity;
import com.qualatix.ui.PassbookActivity;
import com.qualatix.ui.WinningActivity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityCallbacks implements EventDatabase.Function, NavigationBarView.OnItemSelectedListener, SwipeRefreshLayout.OnChildScrollUpCallback {

    public final int action;
    public final Object target;

    /**
     * The target's expected type depends on the action and on which interface method will be
     * called; nothing is checked here, so a mismatch fails only at the cast.
     */
    public ActivityCallbacks(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final boolean canChildScrollUp(SwipeRefreshLayout swipeRefreshLayout, View child) {
        MainGaliDisawarActivity activity = (MainGaliDisawarActivity) this.target;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(swipeRefreshLayout, "<anonymous parameter 0>");
        View view = activity.scrollRoot;
        if (view != null) {
            // Direction -1 asks whether the view can still scroll up, meaning it is not at its
            // top; while it can, swipe-to-refresh does not start.
            return view.canScrollVertically(-1);
        }
        Intrinsics.throwUninitializedPropertyAccessException("scrollRoot");
        throw null;
    }

    @Override
    public final Object apply(Object obj) {
        switch (action) {
            case 2:
                Map map = (Map) target;
                Cursor cursor = (Cursor) obj;
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    // Rows that share the id in column 0 collect into one set; for example, rows
                    // (5,a,b) and (5,c,d) both land under key 5.
                    Set set = (Set) map.get(Long.valueOf(id));
                    if (set == null) {
                        set = new HashSet();
                        map.put(Long.valueOf(id), set);
                    }
                    set.add(new EventDatabase.Entry(cursor.getString(1), cursor.getString(2)));
                }
                return null;
            default:
                EventDatabase database = (EventDatabase) target;
                Cursor cursor2 = (Cursor) obj;
                database.getClass();
                while (cursor2.moveToNext()) {
                    int i2 = cursor2.getInt(0);
                    String string = cursor2.getString(1);
                    // Column 0 supplies the int first argument and column 1 the payload; each row
                    // becomes one MAX_RETRIES_REACHED record.
                    database.insertEvent(i2, DroppedEvent.Reason.MAX_RETRIES_REACHED, string);
                }
                return null;
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        AddFundsActivity activity = (AddFundsActivity) this.target;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // While the lock is set, every selection is reported as handled without navigating, so the
        // setSelectedItemId call in the chat branch is not handled as a new selection.
        if (activity.navigationLocked) {
            return true;
        }
        int itemId = menuItem.getItemId();
        if (itemId == R.id.bottom_home) {
            activity.startActivity(new Intent(activity, HomeActivity.class));
            activity.finish();
            return true;
        } else if (itemId == R.id.bottom_chat) {
            // Chat opens without leaving this screen, so the wallet tab is reselected under the
            // lock and a task is posted to the navigation view's queue.
            ChatLauncher.open(activity);
            activity.navigationLocked = true;
            activity.bottomNavigation().setSelectedItemId(R.id.bottom_wallet);
            activity.bottomNavigation().post(new ActionTask(activity, 7));
            return true;
        } else if (itemId == R.id.bottom_wallet) {
            // Selecting wallet starts nothing.
            return true;
        } else {
            if (itemId == R.id.bottom_winning) {
                activity.startActivity(new Intent(activity, WinningActivity.class));
                activity.finish();
                return true;
            } else if (itemId != R.id.bottom_passbook) {
                // Unknown ids return false, so the navigation view does not show the item as
                // selected.
                return false;
            } else {
                activity.startActivity(new Intent(activity, PassbookActivity.class));
                activity.finish();
                return true;
            }
        }
    }
}
