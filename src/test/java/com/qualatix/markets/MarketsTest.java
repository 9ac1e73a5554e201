/*
 * Robolectric tests for the Starline and Gali Disawar market screens. Each test logs in against
 * the local Backend, opens a screen, waits for its lists to fill, and checks row text and the
 * intents a tap starts. Backend.state() exposes the server's JSON, which tests edit while holding
 * the Backend class lock and then fire a pull-to-refresh to see the new data. Rows are reached
 * through item(), which first advances the main looper so pending adapter updates are laid out.
 */
package com.qualatix.markets;

import static com.qualatix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualatix.R;
import com.qualatix.TestSupport;
import com.qualatix.backend.Backend;
import com.qualatix.ui.GamePlayActivity;
import com.qualatix.ui.MainGaliDisawarActivity;
import com.qualatix.ui.NoticeBoardActivity;
import com.qualatix.ui.PassbookActivity;
import com.qualatix.ui.StarlineActivity;
import com.qualatix.ui.WalletActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.GameTime;
import unnamed.PrefManager;

/** Starline markets and Gali Disawar markets, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketsTest {
    private static final String MOBILE = "9876543210";

    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.login(RuntimeEnvironment.getApplication(), MOBILE);
    }

    /**
     * Running main-looper work for 100 ms lets posted and delayed adapter updates reach layout. A
     * position with no bound holder gives null, and text() turns that into "", so waitFor keeps
     * polling instead of throwing.
     */
    private static View item(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View parent, int id) {
        return parent == null ? "" : ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * setRefreshing(true) shows the spinner as a user's pull would. The private listener is then
     * called by reflection, so the test can later watch the screen clear the spinner itself.
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    @Test
    public void starlineListsMarketsAndOpensOnlyOpenOnesInStarlineMode() {
        StarlineActivity screen = Robolectric.buildActivity(StarlineActivity.class).setup().get();
        RecyclerView rv = screen.findViewById(R.id.rvStarlineGames);
        TextView badge = screen.findViewById(R.id.tvNotificationBadge);
        TextView wallet = screen.findViewById(R.id.tvWalletBalance);
        // Waits for three things: row 0's result in open-dash-close form, the badge count of 3,
        // and the wallet text containing 1000.
        waitFor(() -> "123-6".equals(text(item(rv, 0), R.id.tvStarlineResult))
                && "3".equals(badge.getText().toString()) && wallet.getText().toString().contains("1000"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A market without a result shows a masked placeholder instead of numbers.
        assertEquals("***-*", text(item(rv, 1), R.id.tvStarlineResult));
        assertEquals(screen.getString(R.string.market_status_closed), text(item(rv, 2), R.id.tvStarlineStatus));

        // Tapping Play on a closed market shows a toast and starts nothing.
        item(rv, 2).findViewById(R.id.btnStarlinePlay).performClick();
        assertEquals(screen.getString(R.string.starline_market_closed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Row 1 is open, so Play starts the game screen in Starline mode with that market's id,
        // name and times.
        item(rv, 1).findViewById(R.id.btnStarlinePlay).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(GamePlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("is_starline", false));
        assertEquals(102, play.getIntExtra("game_id", 0));
        assertEquals("Milan Star", play.getStringExtra("game_name"));
        assertEquals("11:59 PM", play.getStringExtra("open_time"));
        assertEquals("11:59 PM", play.getStringExtra("close_time"));

        // The two arrays pair up by index: each view on the left opens the screen class in the
        // same position on the right.
        int[] links = {R.id.walletBar, R.id.notificationContainer, R.id.tabHistory};
        Class<?>[] targets = {WalletActivity.class, NoticeBoardActivity.class, PassbookActivity.class};
        for (int i = 0; i < links.length; i++) {
            screen.findViewById(links[i]).performClick();
            assertEquals(targets[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void starlinePullToRefreshReloadsResultsAndBadge() {
        StarlineActivity screen = Robolectric.buildActivity(StarlineActivity.class).setup().get();
        RecyclerView rv = screen.findViewById(R.id.rvStarlineGames);
        TextView badge = screen.findViewById(R.id.tvNotificationBadge);
        waitFor(() -> "***-*".equals(text(item(rv, 1), R.id.tvStarlineResult)) && badge.getVisibility() == View.VISIBLE);

        synchronized (Backend.class) {
            JsonObject result = Backend.state().getAsJsonArray("starline").get(1).getAsJsonObject()
                    .getAsJsonObject("result");
            // The new open "456" and close "5" must appear as "456-5" after the refresh.
            result.addProperty("open", "456");
            result.addProperty("close", "5");
        }
        // Marking notification 3 as seen, where the badge showed 3, should hide the badge on
        // refresh. commit() writes synchronously, so the refresh reads the new value.
        new PrefManager(screen).prefs.edit().putInt("last_seen_notification_id", 3).commit();
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshStarline);
        pullToRefresh(swipe);
        // All three must hold together: the new result shown, the badge hidden and the spinner
        // stopped, so the refresh reloads both results and notifications.
        waitFor(() -> "456-5".equals(text(item(rv, 1), R.id.tvStarlineResult))
                && badge.getVisibility() == View.GONE && !swipe.isRefreshing());
    }

    @Test
    public void galiShowsRatesAndGamesByEndTimeAndOpensGaliMode() {
        MainGaliDisawarActivity screen = Robolectric.buildActivity(MainGaliDisawarActivity.class).setup().get();
        MainGaliDisawarActivity.GameAdapter adapter = (MainGaliDisawarActivity.GameAdapter) screen.rv.getAdapter();
        // Three games, and row 2 showing result "42", mean both the game list and its results have
        // been bound.
        waitFor(() -> adapter.getGames().size() == 3 && "42".equals(text(item(screen.rv, 2), R.id.tvGaliGameResult)));
        // Rates are shown as "10 ka" followed by the payout for single digit, jodi and jodi bulk.
        assertEquals("10 ka 95", screen.tvRateSingleDigit.getText().toString());
        assertEquals("10 ka 950", screen.tvRateJodi.getText().toString());
        assertEquals("10 ka 950", screen.tvRateJodiBulk.getText().toString());
        List<String> names = new ArrayList<>();
        for (GameTime game : adapter.getGames()) names.add(game.name);
        // Games are listed by end time, not in server order.
        assertEquals(Arrays.asList("FARIDABAD", "GALI", "DISAWAR"), names);
        assertEquals(View.GONE, screen.tvEmpty.getVisibility());

        // Row 0 is FARIDABAD. Tapping a row opens the game screen in Gali Disawar mode with only
        // the close session.
        item(screen.rv, 0).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(GamePlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("is_gali_disawar", false));
        assertEquals(203, play.getIntExtra("game_id", 0));
        assertEquals("FARIDABAD", play.getStringExtra("game_name"));
        assertEquals("06:00 PM", play.getStringExtra("close_time"));
        assertTrue(play.getBooleanExtra("close_session_only", false));
    }

    @Test
    public void galiRefreshWithNoGamesShowsEmptyStateAndStopsTheSpinner() {
        MainGaliDisawarActivity screen = Robolectric.buildActivity(MainGaliDisawarActivity.class).setup().get();
        waitFor(() -> screen.rv.getAdapter().getItemCount() == 3);
        // Every game is removed from the server data, so the next refresh returns an empty list.
        synchronized (Backend.class) {
            JsonArray games = Backend.state().getAsJsonArray("gali_disawar");
            while (games.size() > 0) games.remove(0);
        }
        pullToRefresh(screen.swipeRefresh);
        // Both conditions are awaited, so an empty response still stops the refresh spinner.
        waitFor(() -> screen.tvEmpty.getVisibility() == View.VISIBLE && !screen.swipeRefresh.isRefreshing());
        assertEquals(View.GONE, screen.rv.getVisibility());
        assertEquals(0, screen.rv.getAdapter().getItemCount());
    }

    @Test
    public void galiWithTheServerDownShowsEmptyStateWithoutCrashing() {
        // With the server stopped before the screen opens, every load fails. The screen then shows
        // its empty state, leaves the rates blank and hides the list.
        Backend.stop();
        MainGaliDisawarActivity screen = Robolectric.buildActivity(MainGaliDisawarActivity.class).setup().get();
        waitFor(() -> screen.tvEmpty.getVisibility() == View.VISIBLE);
        assertEquals("", screen.tvRateJodi.getText().toString());
        assertEquals(View.GONE, screen.rv.getVisibility());
    }
}
