/*
 * Robolectric tests for language choice, login, signup and Home. Only the local Backend is started
 * before each test, since several tests begin logged out. Screens are chained by taking the intent
 * one activity started and building the next activity from it, so extras and the stored language
 * carry over. Asynchronous network results are awaited with TestSupport.waitFor, and results are
 * checked through toasts, started intents and values stored by PrefManager.
 */
package com.qualatix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualatix.R;
import com.qualatix.TestSupport;
import com.qualatix.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.LanguageUtils;
import unnamed.PrefManager;

/** Language, login, signup and Home, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginHomeTest {
    /**
     * Mobile number registered on the Backend; the signup test uses it to hit the
     * already-registered refusal.
     */
    private static final String MOBILE = "9876543210";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    // The current language is checked; a tap moves the check; Continue stores it and opens Login in it.
    @Test
    public void firstStartPicksLanguageThenOpensLogin() {
        LanguageSelectActivity screen = Robolectric.buildActivity(LanguageSelectActivity.class).setup().get();
        // Before a user is logged in, the button reads lang_continue, not lang_save.
        assertEquals(app.getString(R.string.lang_continue),
                ((TextView) screen.findViewById(R.id.btnSaveLanguage)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.langRecycler);
        // Every language in LanguageUtils.languages has one laid-out row.
        assertEquals(LanguageUtils.languages.size(), list.getChildCount());
        // With nothing saved yet, row 0 is checked, and the stored language read below is "en".
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 1));

        list.getChildAt(1).performClick();
        TestSupport.waitFor(() -> checked(list, 1));
        assertFalse(checked(list, 0));
        // A tap only moves the check; the stored language stays "en" until the button is pressed.
        assertEquals("en", LanguageUtils.getSelectedLanguage(app));

        screen.findViewById(R.id.btnSaveLanguage).performClick();
        // The stored value is the code from the first element of that row's pair.
        assertEquals(LanguageUtils.languages.get(1).getFirst(), LanguageUtils.getSelectedLanguage(app));
        assertTrue(screen.isFinishing());
        // The Login screen built from the started intent shows its button in Hindi, so the saved
        // language applies to the next activity.
        LoginActivity hindi = Robolectric.buildActivity(LoginActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("लॉग इन", ((TextView) hindi.findViewById(R.id.btnLogin)).getText().toString());

        // Picking English again brings English back.
        LanguageSelectActivity again = Robolectric.buildActivity(LanguageSelectActivity.class).setup().get();
        RecyclerView rows = again.findViewById(R.id.langRecycler);
        rows.getChildAt(0).performClick();
        TestSupport.waitFor(() -> checked(rows, 0));
        again.findViewById(R.id.btnSaveLanguage).performClick();
        LoginActivity english = Robolectric.buildActivity(LoginActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("Login", ((TextView) english.findViewById(R.id.btnLogin)).getText().toString());
    }

    /**
     * A row counts as checked only when its check icon is visible and the row is selected; either
     * one alone fails.
     */
    private static boolean checked(RecyclerView list, int row) {
        View check = list.getChildAt(row).findViewById(R.id.ivLangCheck);
        return check.getVisibility() == View.VISIBLE && list.getChildAt(row).isSelected();
    }

    // The right password saves the user and opens Home.
    @Test
    public void rightPasswordSavesUserAndOpensHome() {
        LoginActivity screen = login(MOBILE, "pass123");
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        PrefManager prefs = new PrefManager(app);
        assertEquals(MOBILE, prefs.getMobile());
        // The user id and token stored are the ones the Backend returns for this account.
        assertEquals("1", prefs.getUserId());
        assertEquals("tok-ravi", prefs.getToken());
        assertTrue(prefs.prefs.getBoolean("is_logged_in", false));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldIsRefused() {
        LoginActivity screen = login(MOBILE, "");
        // An empty password is refused before any request: a toast appears and the progress bar
        // stays hidden.
        assertEquals(app.getString(R.string.login_fields_required), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());

        // Clearing the toast record makes the wait below succeed only on a new toast.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.etPassword)).setText("wrong");
        screen.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's error text is shown as is.
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(new PrefManager(app).prefs.getBoolean("is_logged_in", false));
        // After a failed login the button is enabled again, so the user can retry.
        assertTrue(screen.findViewById(R.id.btnLogin).isEnabled());
    }

    /**
     * Fills both fields and taps Login without waiting, so callers decide what to await.
     */
    private LoginActivity login(String mobile, String password) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
        return screen;
    }

    // Login's link opens the form; a field below the fold that gains focus is scrolled to the top;
    // an empty field, a mismatched password and a registered mobile are refused; a new mobile lands on Home.
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void signupScrollsToTheFocusedFieldAndRegistersANewMobile() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignupActivity screen = TestSupport.follow(login, login.findViewById(R.id.tvSignupLink), SignupActivity.class);
        ScrollView scroll = screen.signupScroll;
        View last = screen.findViewById(R.id.etSignupConfirm);
        assertEquals(0, scroll.getScrollY());
        last.requestFocus();
        TestSupport.waitFor(() -> scroll.getScrollY() > 0);
        // The scroll stops at the field's top unless the content runs out first. For example, a
        // field at 400 px in 600 px of content inside a 240 px view can scroll at most 360, so it
        // lands on 360.
        int maxScroll = scroll.getChildAt(0).getHeight() - scroll.getHeight();
        assertEquals(Math.min(last.getTop(), maxScroll), scroll.getScrollY());

        // The refusals run in order: an empty password, mismatched passwords, then an
        // already-registered mobile, and none of them leaves the screen.
        signup(screen, "Neha", "9000000001", "", "");
        assertEquals(app.getString(R.string.signup_fields_required), ShadowToast.getTextOfLatestToast());
        signup(screen, "Neha", "9000000001", "neha1", "neha2");
        assertEquals(app.getString(R.string.signup_password_mismatch), ShadowToast.getTextOfLatestToast());
        signup(screen, "Neha", MOBILE, "neha1", "neha1");
        TestSupport.waitFor(() -> "This mobile number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        signup(screen, "Neha", "9000000001", "neha1", "neha1");
        TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Home is built from the intent signup started, so it opens as the new user.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals("9000000001", new PrefManager(app).getMobile());
        TextView header = home.navigationView.getHeaderView(0).findViewById(R.id.headerBalance);
        // A new account's balance in the drawer header is zero.
        TestSupport.waitFor(() -> "₹ 0".equals(header.getText().toString()));
    }

    private static void signup(SignupActivity screen, String... values) {
        // values must be given in field order: name, mobile, password, confirm.
        int[] fields = {R.id.etSignupName, R.id.etSignupMobile, R.id.etSignupPassword, R.id.etSignupConfirm};
        for (int i = 0; i < fields.length; i++) ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        screen.findViewById(R.id.btnSignup).performClick();
    }

    // Home lists the games with results, wallet, badge, settings and contact; a tap opens the game.
    @Test
    public void homeShowsDataAndOpensGame() {
        TestSupport.login(app, MOBILE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertHomeLoaded(home);

        RecyclerView list = home.findViewById(R.id.rvGames);
        View row = list.getChildAt(0);
        assertEquals("KALYAN", ((TextView) row.findViewById(R.id.tvGameName)).getText().toString());
        assertEquals("123-65-456", ((TextView) row.findViewById(R.id.tvGameResult)).getText().toString());
        row.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GamePlayActivity.class.getName(), intent.getComponent().getClassName());
        // The game id and name come from the tapped row.
        assertEquals(1, intent.getIntExtra("game_id", 0));
        assertEquals("KALYAN", intent.getStringExtra("game_name"));
        assertEquals("12:00 AM", intent.getStringExtra("open_time"));
        assertEquals("11:59 PM", intent.getStringExtra("close_time"));
        // With true as the default, false can only come from the extra being present and set to
        // false.
        assertFalse(intent.getBooleanExtra("close_session_only", true));
    }

    // Each loop retries after failed attempts and shows the data once the stand-in is up.
    @Test
    public void homeRetriesUntilBackendIsUp() throws InterruptedException {
        TestSupport.login(app, MOBILE);
        // The server is stopped before Home opens, so every first load attempt fails.
        Backend.stop();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Real time passes so the background attempts can fail. idle() then runs whatever they
        // posted, and the list must still be empty.
        Thread.sleep(700);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.getGamesAdapter().getGames().isEmpty());
        // Once the server is back, assertHomeLoaded waiting successfully shows that each loop kept
        // retrying.
        TestSupport.startBackend();
        assertHomeLoaded(home);
    }

    private void assertHomeLoaded(HomeActivity home) {
        // Every part of Home is awaited together: games, results, contact, settings, badge and
        // wallet. They load separately, so any one could otherwise be checked too early.
        TestSupport.waitFor(() -> home.getGamesAdapter().getGames().size() == 3 && home.getResults().size() == 3
                && !home.getContactName().isEmpty() && !home.getSettingsName().isEmpty()
                && home.tvNotificationBadge.getVisibility() == View.VISIBLE
                && home.tvWalletBalance.getText().toString().contains("1000"));
        assertEquals("MILAN DAY", home.getGamesAdapter().getGames().get(1).name);
        assertEquals("3", home.tvNotificationBadge.getText().toString());
        TextView header = home.navigationView.getHeaderView(0).findViewById(R.id.headerBalance);
        assertEquals("₹ 1000", header.getText().toString());
        assertEquals("Support Desk", home.getContactName());
        assertEquals("Demo Games", home.getSettingsName());
        // The settings fetch stores its values in this file and stamps last_fetch_time, which must
        // be above zero after a fetch.
        SharedPreferences settings = app.getSharedPreferences("app_settings_prefs", Context.MODE_PRIVATE);
        assertEquals(10, settings.getInt("min_bid", 0));
        assertEquals(500, settings.getInt("min_withdraw", 0));
        assertTrue(settings.getLong("last_fetch_time", 0) > 0);
    }
}
