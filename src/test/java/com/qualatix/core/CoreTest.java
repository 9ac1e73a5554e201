/*
 * Robolectric tests that start the local Backend and log a user in before each test, then drive
 * real activities by setting text and clicking views. They cover settings that SettingsManager
 * caches, the bid limits on the Jodi screen, saving a language, and the routes from the shell's
 * drawer and bottom bar. Asynchronous work is awaited with TestSupport.waitFor polling a
 * condition. Started activities are read back from the launching activity's Robolectric shadow.
 * Backend.setSetting changes server values between steps, so a test can tell a fresh value from a
 * cached one.
 */
package com.qualatix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.qualatix.R;
import com.qualatix.TestSupport;
import com.qualatix.backend.Backend;
import com.qualatix.ui.GamePlayActivity;
import com.qualatix.ui.HomeActivity;
import com.qualatix.ui.JodiActivity;
import com.qualatix.ui.LanguageSelectActivity;
import com.qualatix.ui.MainGaliDisawarActivity;
import com.qualatix.ui.NoticeBoardActivity;
import com.qualatix.ui.PassbookActivity;
import com.qualatix.ui.StarlineActivity;
import com.qualatix.ui.WalletActivity;
import com.qualatix.ui.WinningActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import unnamed.LanguageUtils;
import unnamed.SettingsManager;

/** Settings cache and bid limits, language, the shell's drawer and bottom bar, info buttons. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private static final String MOBILE = "9876543210";

    /**
     * Runs before every test, so each test begins with the Backend running and a user logged in
     * for the screens' requests.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.login(RuntimeEnvironment.getApplication(), MOBILE);
    }

    /**
     * Opens the Jodi screen with the extras it reads (game_name, game_type, gtype 2).
     */
    private JodiActivity openJodi() {
        // No open time: the Jodi screen then takes bids without a cut-off.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JodiActivity.class)
                .putExtra("game_name", "KALYAN").putExtra("game_type", "Jodi").putExtra("gtype", 2);
        // setup() drives the activity through create, start and resume, so its views exist and
        // accept clicks.
        return Robolectric.buildActivity(JodiActivity.class, intent).setup().get();
    }

    @Test
    public void settingsFetchedOnceAreCachedAndALowBidIsRefused() {
        // Set before the screen opens, so the screen's first settings fetch stores 50.
        Backend.setSetting("min_bid", "50");
        JodiActivity jodi = openJodi();
        // A separate SettingsManager on the same activity, used here only to watch the stored
        // preferences and call validateBid directly.
        SettingsManager settings = new SettingsManager(jodi);
        // Blocks until the fetch has written min_bid, which makes the later refusal depend on the
        // cached 50.
        TestSupport.waitFor(() -> settings.getPrefs().getInt("min_bid", 0) == 50);

        // The server lowers its minimum; the screen keeps using the settings it cached.
        Backend.setSetting("min_bid", "5");
        ((EditText) jodi.findViewById(R.id.etJodi)).setText("12");
        ((EditText) jodi.findViewById(R.id.etPoints)).setText("20");
        // 20 points is below the cached minimum of 50, so the add is refused with a toast rather
        // than queued.
        jodi.findViewById(R.id.btnAdd).performClick();
        TestSupport.waitFor(() -> "Minimum bid is ₹50".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(jodi.bids.isEmpty());
        // The stored value is still 50 even though the server now returns 5, so adding a bid did
        // not trigger a fresh fetch.
        assertEquals(50, settings.getPrefs().getInt("min_bid", 0));

        // Within the limits the bid is taken.
        ((EditText) jodi.findViewById(R.id.etJodi)).setText("12");
        ((EditText) jodi.findViewById(R.id.etPoints)).setText("60");
        // 60 lies between the minimum 50 and the maximum, so exactly one bid is added.
        jodi.findViewById(R.id.btnAdd).performClick();
        // validateBid(10001) is one point over the 10000 maximum, and its result carries the
        // maximum's own message.
        TestSupport.waitFor(() -> jodi.bids.size() == 1);
        // Above max_bid is refused with its own message.
        assertEquals("Maximum bid is ₹10000", settings.validateBid(10001).getMessage());
    }

    @Test
    public void theSavedLanguageIsTheOneReadBack() {
        LanguageSelectActivity screen = Robolectric.buildActivity(LanguageSelectActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.langRecycler);
        // Row 1 is the language whose code the test later expects to be "hi". The button reads
        // lang_save because a user is logged in; on a first start it reads lang_continue.
        list.getChildAt(1).performClick();
        assertEquals(screen.getString(R.string.lang_save),
                ((android.widget.TextView) screen.findViewById(R.id.btnSaveLanguage)).getText().toString());
        screen.findViewById(R.id.btnSaveLanguage).performClick();
        assertTrue(screen.isFinishing());

        // The code is stored on save, so any later read returns it.
        assertEquals("hi", LanguageUtils.getSelectedLanguage(screen));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // With a user logged in, saving leads to Home rather than Login.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The next screen runs in the saved language, and the language list shows it checked.
        LanguageSelectActivity again = Robolectric.buildActivity(LanguageSelectActivity.class).setup().get();
        // A freshly created screen already carries the saved locale, so the locale is applied when
        // an activity is created.
        assertEquals("hi", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("hi", again.adapter.selectedCode);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the next unread
     * start. It returns null when nothing was started.
     */
    private static String opened(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theDrawerAndBottomNavigationOpenTheirScreens() {
        NoticeBoardActivity notices = Robolectric.buildActivity(NoticeBoardActivity.class).setup().get();
        // The notice board runs inside the shell: the toolbar title and the checked drawer item
        // come from the shell, while the bottom bar keeps Home checked.
        assertEquals(notices.getString(R.string.nav_notice), notices.shellToolbar().getTitle().toString());
        assertTrue(notices.navigationView.getMenu().findItem(R.id.nav_notice).isChecked());
        assertTrue(notices.bottomNavigation().getMenu().findItem(R.id.bottom_home).isChecked());

        Object[][] drawer = {
            {R.id.nav_starline, StarlineActivity.class}, {R.id.nav_gali_disawar, MainGaliDisawarActivity.class},
            {R.id.nav_wallet, WalletActivity.class}, {R.id.nav_language, LanguageSelectActivity.class}};
        for (Object[] route : drawer) {
            // performIdentifierAction runs the item's selection handler as a tap would, without
            // opening the drawer.
            notices.navigationView.getMenu().performIdentifierAction((Integer) route[0], 0);
            assertEquals(((Class<?>) route[1]).getName(), opened(notices));
        }
        // The notice board picked on the notice board reloads in place.
        notices.navigationView.getMenu().performIdentifierAction(R.id.nav_notice, 0);
        // Re-picking the current screen's item starts no new activity.
        assertNull(opened(notices));

        Object[][] bottom = {
            {R.id.bottom_home, HomeActivity.class}, {R.id.bottom_wallet, WalletActivity.class},
            {R.id.bottom_winning, WinningActivity.class}, {R.id.bottom_passbook, PassbookActivity.class}};
        for (Object[] route : bottom) {
            // setSelectedItemId fires the bottom bar's selection listener, which starts the screen
            // for that item.
            notices.bottomNavigation().setSelectedItemId((Integer) route[0]);
            assertEquals(((Class<?>) route[1]).getName(), opened(notices));
        }
        notices.bottomNavigation().setSelectedItemId(R.id.bottom_chat);
        Intent chat = shadowOf(notices).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // Every non-digit is stripped from the contact phone, so a value such as "+1 (555) 010"
        // becomes "1555010" in the chat URL.
        String digits = notices.getString(R.string.default_contact_phone).replaceAll("\\D", "");
        assertEquals("https://wa.me/" + digits, chat.getDataString());
    }

    @Test
    public void aScreenWithoutTitleKeepsItsOwnLayout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamePlayActivity.class)
                .putExtra("game_name", "KALYAN");
        GamePlayActivity menu = Robolectric.buildActivity(GamePlayActivity.class, intent).setup().get();
        // The game menu is not placed in the shell, so it has neither a content container nor a
        // shell toolbar.
        assertNull(menu.getContentContainer());
        assertNull(menu.shellToolbar());
    }
}
