/*
 * Drives the bet screens under Robolectric against the backend that TestSupport starts, with the
 * RAVI account logged in before each test. Each screen is built from the same intent extras the
 * game menu sends. The test types into its fields and clicks its buttons, then checks the result
 * twice: once through the totals and lists on screen, and once through Backend.bids and
 * Backend.balance after submit. Many steps go through TestSupport.waitFor because adding, loading
 * the balance and placing bids are not assumed to be done when a click returns. Bid indexes and
 * balances are counted from an empty bid list and the seeded 1000 in every test.
 */
package com.qualatix.bet1;

import static com.qualatix.TestSupport.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.JsonObject;
import com.qualatix.R;
import com.qualatix.TestSupport;
import com.qualatix.backend.Backend;
import com.qualatix.ui.*;
import java.time.Duration;
import java.util.List;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game menu and the Jodi, Jodi Bulk, Motor, Half and Full Sangam screens, with their info buttons. */
@RunWith(RobolectricTestRunner.class)
public class Bet1ScreensTest {
    /**
     * Used both to log in and to read this account's bids and balance back from Backend.
     */
    private static final String RAVI = "9876543210";   // seeded with 1000

    /**
     * Runs before every test: the backend is started again and the account logged in, which is why
     * each test can read its own bids from index zero.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.login(RuntimeEnvironment.getApplication(), RAVI);
    }

    /**
     * Builds the extras the screens read: a fixed game id and name, the game_type label, the
     * numeric gtype, and the open and close times. The menu helper passes null and 0 for type and
     * gtype, because the menu picks those for each card.
     */
    private static Intent extras(Class<?> screen, String type, int gtype, String open, String close) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("game_id", 1)
                .putExtra("game_name", "KALYAN").putExtra("game_type", type).putExtra("gtype", gtype)
                .putExtra("open_time", open).putExtra("close_time", close);
    }

    /**
     * setup() takes the activity through create, start and resume with its views attached, so
     * fields and listeners are ready before the test types into them.
     */
    private static <T extends Activity> T open(Class<T> screen, String type, int gtype, String open, String close) {
        return Robolectric.buildActivity(screen, extras(screen, type, gtype, open, close)).setup().get();
    }

    /**
     * Setting text fires the field's text watchers; Jodi Bulk adds entries this way with no button
     * click.
     */
    private static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * The always-true waitFor gives that helper's wait step one pass before the caller reads the
     * screen.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.waitFor(() -> true);
    }

    /**
     * Counts adapter items rather than child views, so rows that are not laid out are counted too.
     */
    private static int rows(Activity a, int id) { return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount(); }

    /** Taps the delete view of the first row of the list. */
    private static void deleteFirst(Activity a, int list, int delete) {
        // A view holder exists only after layout, so the test waits for row 0 before clicking
        // inside it. Clicking inside the holder goes through the adapter's own delete listener.
        RecyclerView rv = a.findViewById(list);
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(delete).performClick();
        TestSupport.waitFor(() -> true);
    }

    /**
     * Waits until the seeded 1000 is shown, so later steps do not race the balance fetch.
     */
    private static void waitBalance(Activity a) { TestSupport.waitFor(() -> text(a, R.id.tvBalance).equals("₹1000")); }

    /**
     * Polls the latest toast until it equals the expected text, since some toasts appear only
     * after background work.
     */
    private static void assertToast(String expected) { TestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast())); }

    /**
     * Reads the message view of the most recently shown dialog, so it is meaningful only right
     * after a click that opened one.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The mode string is used as the extra's name. "is_starline" and "is_gali_disawar" switch the
     * menu's mode, and "none" leaves the plain market menu, as the assertions below show.
     */
    private static GamePlayActivity menu(String mode, boolean closeSessionOnly) {
        Intent i = extras(GamePlayActivity.class, null, 0, "10:00 AM", "11:00 AM")
                .putExtra("close_session_only", closeSessionOnly).putExtra(mode, true);
        return Robolectric.buildActivity(GamePlayActivity.class, i).setup().get();
    }

    /**
     * Returns the intent the click started, or null when nothing started. Each call takes that
     * intent out of Robolectric's queue, so one tap is checked at a time.
     */
    private static Intent tap(GamePlayActivity a, int card) {
        a.findViewById(card).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void gameMenuCardsOpenTheirScreensInEachMode() {
        GamePlayActivity a = menu("none", false);
        // Lets posted main-looper work run for three seconds before alpha is read; in the plain
        // mode every card must be fully opaque.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (View card : a.getGameCards()) assertEquals(1f, card.getAlpha(), 0.01);
        // Each row is the card id, the screen it must open, its game_type label and its gtype.
        // Several cards share a screen and differ only in these extras: Single, Double and Triple
        // Panna all open PannaActivity, with gtype 3, 4 and 5.
        Object[][] cards = {
            {R.id.btnSingleDigit, SingleDigitActivity.class, "Single Digit", 1}, {R.id.btnSingleDigitBulk, SingleDigitBulkActivity.class, "Single Digit Bulk", 1},
            {R.id.btnJodi, JodiActivity.class, "Jodi", 2}, {R.id.btnJodiBulk, JodiBulkActivity.class, "Jodi Bulk", 2},
            {R.id.btnSinglePanna, PannaActivity.class, "Single Panna", 3}, {R.id.btnSinglePannaBulk, SinglePanaBulkActivity.class, "Single Panna Bulk", 3},
            {R.id.btnDoublePanna, PannaActivity.class, "Double Panna", 4}, {R.id.btnDoublePannaBulk, DoublePanaBulkActivity.class, "Double Panna Bulk", 4},
            {R.id.btnTriplePanna, PannaActivity.class, "Triple Panna", 5}, {R.id.btnSPDPTP, SPDPTPActivity.class, "SP DP TP", 3},
            {R.id.btnSPMotor, MotorActivity.class, "SP Motor", 3}, {R.id.btnDPMotor, MotorActivity.class, "DP Motor", 4},
            {R.id.btnHalfSangam, HalfSangamActivity.class, "Half Sangam", 6}, {R.id.btnFullSangam, FullSangamActivity.class, "Full Sangam", 7},
            {R.id.btnGroupJodi, JodiActivity.class, "Group Jodi", 2}, {R.id.btnGroupPana, PannaActivity.class, "Group Pana", 3}};
        // Every card is tapped on one menu, and the game name and open time must pass through
        // unchanged beside the card's own type.
        for (Object[] c : cards) {
            Intent next = tap(a, (Integer) c[0]);
            assertEquals(((Class<?>) c[1]).getName(), next.getComponent().getClassName());
            assertEquals(c[2], next.getStringExtra("game_type"));
            assertEquals(c[3], next.getIntExtra("gtype", 0));
            assertEquals("KALYAN", next.getStringExtra("game_name"));
            assertEquals("10:00 AM", next.getStringExtra("open_time"));
        }

        // Starline mode hides the Jodi and Sangam rows, which leaves ten cards, and forwards
        // is_starline to the screen it opens.
        GamePlayActivity star = menu("is_starline", false);
        assertEquals(View.GONE, star.findViewById(R.id.rowJodi).getVisibility());
        assertEquals(View.GONE, star.findViewById(R.id.rowSangam).getVisibility());
        assertEquals(10, star.getGameCards().size());
        assertTrue(tap(star, R.id.btnSPMotor).getBooleanExtra("is_starline", false));

        // Gali Disawar mode hides the panna cards and the group row. The first digit card becomes
        // Left Digit, locked to the open session, and the bulk card opens the plain
        // SingleDigitActivity locked to the close session.
        GamePlayActivity gali = menu("is_gali_disawar", true);
        assertEquals(View.GONE, gali.findViewById(R.id.btnSinglePanna).getVisibility());
        assertEquals(View.GONE, gali.findViewById(R.id.rowGroup).getVisibility());
        // Reads the label as the second child of the card's first child, so this check depends on
        // that layout nesting.
        assertEquals("Left Digit", ((TextView) ((ViewGroup) gali.btnSingleDigit.getChildAt(0)).getChildAt(1)).getText().toString());
        Intent left = tap(gali, R.id.btnSingleDigit);
        assertEquals("Left Digit", left.getStringExtra("game_type"));
        assertTrue(left.getBooleanExtra("force_open_session_only", false));
        Intent right = tap(gali, R.id.btnSingleDigitBulk);
        assertEquals(SingleDigitActivity.class.getName(), right.getComponent().getClassName());
        assertTrue(right.getBooleanExtra("force_close_session_only", false));
        assertTrue(tap(gali, R.id.btnJodi).getBooleanExtra("is_gali_disawar", false));

        // A normal market with close_session_only dims Full Sangam to 0.4 but keeps Half Sangam at
        // full alpha. Tapping the dimmed card starts nothing and shows the closed toast instead.
        GamePlayActivity closeOnly = menu("none", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0.4f, closeOnly.btnFullSangam.getAlpha(), 0.01);
        assertEquals(1f, closeOnly.btnHalfSangam.getAlpha(), 0.01);
        assertNull(tap(closeOnly, R.id.btnFullSangam));
        assertToast("Full Sangam is closed for KALYAN");
    }

    @Test
    public void jodiBidsAreCheckedListedDeletedAndPlaced() {
        // at(60) and at(120) give times still ahead, so the open session is running.
        JodiActivity a = open(JodiActivity.class, "Jodi", 2, at(60), at(120));
        waitBalance(a);
        // A one-character jodi fails the range check, and 12 with 5 points fails the minimum.
        // Neither adds a row, so the loop below counts from zero.
        type(a, R.id.etJodi, "5");
        type(a, R.id.etPoints, "50");
        click(a, R.id.btnAdd);
        assertToast("Jodi must be between 00 and 99");
        type(a, R.id.etJodi, "12");
        type(a, R.id.etPoints, "5");
        click(a, R.id.btnAdd);
        assertToast("Minimum bid is ₹10");
        // Three valid bids: 50 + 100 + 25 = 175. The loop waits for the list size after each add
        // rather than assuming the row has landed.
        String[][] adds = {{"12", "50"}, {"34", "100"}, {"56", "25"}};
        for (int i = 0; i < adds.length; i++) {
            type(a, R.id.etJodi, adds[i][0]);
            type(a, R.id.etPoints, adds[i][1]);
            click(a, R.id.btnAdd);
            int n = i + 1;
            TestSupport.waitFor(() -> a.bids.size() == n);
        }
        assertEquals("₹175", text(a, R.id.tvTotalPoints));
        // The first row is jodi 12 at 50, so deleting it leaves 2 bids and 175 - 50 = 125.
        deleteFirst(a, R.id.rvBids, R.id.btnDelete);
        assertEquals("2", text(a, R.id.tvTotalBids));
        assertEquals("₹125", text(a, R.id.tvTotalPoints));

        // Placing finishes the screen. The backend keeps the two remaining bids in list order,
        // with the jodi in open_digit and game_type 2, and the balance goes from 1000 to 1000 -
        // 125 = 875.
        click(a, R.id.btnSubmit);
        TestSupport.waitFor(a::isFinishing);
        List<JsonObject> bids = Backend.bids(RAVI);
        assertEquals(2, bids.size());
        assertEquals("34", bids.get(0).get("open_digit").getAsString());
        assertEquals("2", bids.get(0).get("game_type").getAsString());
        assertEquals(875, Backend.balance(RAVI), 0.001);

        // With an open time already passed, Jodi never stays open: it finishes during setup and
        // shows the open-required toast.
        JodiActivity late = open(JodiActivity.class, "Jodi", 2, at(-5), at(120));
        assertTrue(late.isFinishing());
        assertToast(late.getString(R.string.bet_toast_jodi_open_required));

        // Gali Jodi, as the Gali list opens it, plays after open_time until close_time.
        GamePlayActivity gali = TestSupport.galiMenu("GALI");
        // follow taps the Gali menu's Jodi card and builds the screen from the intent it started,
        // so the extras are exactly what the menu sends. The bid lands at index 2, after the two
        // placed above, under the GALI name.
        JodiActivity g = TestSupport.follow(gali, gali.btnJodi, JodiActivity.class);
        type(g, R.id.etJodi, "42");
        type(g, R.id.etPoints, "10");
        click(g, R.id.btnAdd);
        TestSupport.waitFor(() -> g.bids.size() == 1);
        click(g, R.id.btnSubmit);
        TestSupport.waitFor(g::isFinishing);
        assertEquals("42", Backend.bids(RAVI).get(2).get("open_digit").getAsString());
        assertEquals("GALI", Backend.bids(RAVI).get(2).get("game_name").getAsString());
    }

    @Test
    public void jodiBulkAddsRemovesClearsAndPlacesEveryJodi() {
        // Jodi Bulk checks a jodi on the add button but also adds while the field is typed. 7 is
        // added as 07, typing 07 again is reported as a duplicate, and typing 45 makes a second
        // entry.
        JodiBulkActivity a = open(JodiBulkActivity.class, "Jodi Bulk", 2, at(60), at(120));
        waitBalance(a);
        click(a, R.id.btnAddJodi);
        assertToast("Jodi must be between 00 and 99");
        type(a, R.id.etJodi, "7");
        click(a, R.id.btnAddJodi);
        type(a, R.id.etJodi, "07");
        assertToast("Jodi 07 is already added");
        type(a, R.id.etJodi, "45");
        assertEquals(2, a.jodis.size());
        // Clear All empties the list. Of the three jodis typed next, removing the first leaves 22
        // and 33, and 20 points apply to each: 2 × 20 = 40.
        click(a, R.id.btnClearAll);
        assertEquals(0, a.jodis.size());
        for (String j : new String[] {"11", "22", "33"}) type(a, R.id.etJodi, j);
        deleteFirst(a, R.id.rvJodis, R.id.btnRemove);
        type(a, R.id.etPoints, "20");
        assertEquals("2", text(a, R.id.tvTotalJodis));
        assertEquals("₹40", text(a, R.id.tvTotalPoints));

        // One bid is placed per jodi, the first being 22, and 1000 - 40 = 960 remains.
        click(a, R.id.btnSubmit);
        TestSupport.waitFor(a::isFinishing);
        List<JsonObject> bids = Backend.bids(RAVI);
        assertEquals(2, bids.size());
        assertEquals("22", bids.get(0).get("open_digit").getAsString());
        assertEquals(960, Backend.balance(RAVI), 0.001);

        // With the open time at(2), idling three minutes of main-looper time runs the countdown to
        // zero. After that the add button is disabled.
        JodiBulkActivity closing = open(JodiBulkActivity.class, "Jodi Bulk", 2, at(2), at(120));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals("00:00:00", text(closing, R.id.tvTimer));
        assertFalse(closing.addJodiButton.isEnabled());
    }

    @Test
    public void motorTurnsDigitsIntoPanasAndPlacesTheSelectedOnes() {
        // Digits 1234 give four pana chips. Unchecking one leaves three, so after an empty points
        // field is refused, Add All at 10 makes 3 bids worth 30.
        MotorActivity a = open(MotorActivity.class, "SP Motor", 3, at(60), at(120));
        waitBalance(a);
        type(a, R.id.etDigits, "1234");
        ChipGroup chips = a.findViewById(R.id.chipGroupPanas);
        assertEquals(4, chips.getChildCount());
        ((Chip) chips.getChildAt(0)).setChecked(false);
        click(a, R.id.btnAddAll);
        assertToast("Please enter valid points");
        type(a, R.id.etPoints, "10");
        click(a, R.id.btnAddAll);
        assertEquals(3, a.bids.size());
        assertEquals("₹30", text(a, R.id.tvTotalPoints));
        // Deleting one row leaves two bids of 10. They are placed in the open session with gtype 3
        // and three-digit open_panna values, so 1000 - 20 = 980.
        deleteFirst(a, R.id.rvBids, R.id.btnDelete);
        assertEquals("2", text(a, R.id.tvTotalBids));

        click(a, R.id.btnSubmit);
        TestSupport.waitFor(a::isFinishing);
        List<JsonObject> bids = Backend.bids(RAVI);
        assertEquals(2, bids.size());
        assertEquals("open", bids.get(0).get("session").getAsString());
        assertEquals("3", bids.get(0).get("game_type").getAsString());
        assertEquals(3, bids.get(0).get("open_panna").getAsString().length());
        assertEquals(980, Backend.balance(RAVI), 0.001);

        // With both times passed, DP Motor still generates panas (112 among those from digits 12).
        // Add All is refused with the open-closed toast, and no bid is listed.
        MotorActivity late = open(MotorActivity.class, "DP Motor", 4, at(-60), at(-30));
        type(late, R.id.etDigits, "12");
        assertTrue(late.generatedPanas.contains("112"));
        type(late, R.id.etPoints, "10");
        click(late, R.id.btnAddAll);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Open session closed at"));
        assertTrue(late.bids.isEmpty());

        // Starline, as its list opens the menu: SP and DP Motor play the Open session until the market's time.
        GamePlayActivity star = TestSupport.starlineMenu();
        String[] digits = {"123", "12"};
        View[] cards = {star.btnSPMotor, star.btnDPMotor};
        for (int i = 0; i < 2; i++) {
            MotorActivity m = TestSupport.follow(star, cards[i], MotorActivity.class);
            type(m, R.id.etDigits, digits[i]);
            type(m, R.id.etPoints, "10");
            click(m, R.id.btnAddAll);
            assertFalse(m.bids.isEmpty());
            click(m, R.id.btnSubmit);
            TestSupport.waitFor(m::isFinishing);
        }
        // Index 2 is the first Starline bid, after the two earlier ones, and carries the Starline
        // game name. The last bid is the DP Motor one, with gtype 4 in the open session.
        bids = Backend.bids(RAVI);
        assertEquals("123", bids.get(2).get("open_panna").getAsString());
        assertEquals("Kalyan Star", bids.get(2).get("game_name").getAsString());
        assertEquals("4", bids.get(bids.size() - 1).get("game_type").getAsString());
        assertEquals("open", bids.get(bids.size() - 1).get("session").getAsString());
    }

    @Test
    public void halfSangamOpenAddsTenBidsAndBothSubmitPathsPlaceThem() throws Exception {
        HalfSangamActivity a = open(HalfSangamActivity.class, "Half Sangam", 6, at(60), at(120));
        waitBalance(a);
        // Half Sangam reports errors on the EditText itself rather than by toast, so the test
        // reads getError.
        click(a, R.id.btnAddOpenBid);
        assertEquals("Enter digit", ((EditText) a.findViewById(R.id.etOpenDigit)).getError().toString());
        type(a, R.id.etOpenDigit, "5");
        type(a, R.id.etOpenPanna, "123");
        type(a, R.id.etOpenPoints, "200");   // ten bids of 200 are over the 1000 balance
        click(a, R.id.btnAddOpenBid);
        assertEquals("Insufficient balance", ((EditText) a.findViewById(R.id.etOpenPoints)).getError().toString());
        // At 10 points, the one open entry expands into ten rows. Switching to Close and adding
        // one bid of 20 gives 10 × 10 + 20 = 120.
        type(a, R.id.etOpenPoints, "10");
        click(a, R.id.btnAddOpenBid);
        assertEquals(10, rows(a, R.id.rvBids));
        click(a, R.id.btnCloseSession);
        type(a, R.id.etCloseDigit, "6");
        type(a, R.id.etClosePanna, "456");
        type(a, R.id.etClosePoints, "20");
        click(a, R.id.btnAddCloseBid);
        assertEquals("120", text(a, R.id.tvTotalPoints));
        // Deleting the first row drops one open bid of 10, leaving ten rows worth 110, so placing
        // them leaves 1000 - 110 = 890.
        deleteFirst(a, R.id.rvBids, R.id.ivDelete);
        assertEquals("10", text(a, R.id.tvTotalBids));
        click(a, R.id.btnSubmit);
        TestSupport.waitFor(a::isFinishing);
        assertEquals(10, Backend.bids(RAVI).size());
        assertEquals(890, Backend.balance(RAVI), 0.001);

        // A second screen starts from the 890 left and again expands one open entry into ten bids
        // of 10.
        HalfSangamActivity b = open(HalfSangamActivity.class, "Half Sangam", 6, at(60), at(120));
        TestSupport.waitFor(() -> text(b, R.id.tvBalance).equals("₹890"));
        type(b, R.id.etOpenDigit, "1");
        type(b, R.id.etOpenPanna, "789");
        type(b, R.id.etOpenPoints, "10");
        click(b, R.id.btnAddOpenBid);
        // Spent elsewhere meanwhile: four bids go through, and only the six refused stay for the retry.
        Runnable submit = () -> BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (scope, cont) -> SubmitHalfSangamBidsKt.submitBidsCoroutine(b, RAVI, cont));
        TestSupport.setBalance(RAVI, 45);
        submit.run();
        TestSupport.waitFor(() -> rows(b, R.id.rvBids) == 6);
        // Topping up to 100 lets the six remaining bids through: 100 - 60 = 40. The backend then
        // holds 10 + 4 + 6 = 20 bids, and the last one has this screen's 789 in close_panna.
        TestSupport.setBalance(RAVI, 100);
        submit.run();
        TestSupport.waitFor(() -> rows(b, R.id.rvBids) == 0);
        assertEquals(20, Backend.bids(RAVI).size());
        assertEquals("789", Backend.bids(RAVI).get(19).get("close_panna").getAsString());
        assertEquals(40, Backend.balance(RAVI), 0.001);

        // With the open time passed, Half Sangam finishes during setup.
        assertTrue(open(HalfSangamActivity.class, "Half Sangam", 6, at(-5), at(120)).isFinishing());
    }

    @Test
    public void fullSangamIsValidatedConfirmedAndPlaced() {
        // A two-digit open panna is refused by toast. Two full bids of 50 and 25 then total 75,
        // and deleting the first leaves 25.
        FullSangamActivity a = open(FullSangamActivity.class, "Full Sangam", 7, at(60), at(120));
        waitBalance(a);
        type(a, R.id.etOpenPanna, "12");
        click(a, R.id.btnAdd);
        assertToast("Enter valid 3-digit Open Panna");
        for (String[] bid : new String[][] {{"123", "456", "50"}, {"789", "890", "25"}}) {
            type(a, R.id.etOpenPanna, bid[0]);
            type(a, R.id.etClosePanna, bid[1]);
            type(a, R.id.etPoints, bid[2]);
            click(a, R.id.btnAdd);
        }
        assertEquals("₹75", text(a, R.id.tvTotalPoints));
        deleteFirst(a, R.id.rvBids, R.id.ivDelete);
        assertEquals("₹25", text(a, R.id.tvTotalPoints));

        // A third bid of 30 brings the list total to 25 + 30 = 55.
        type(a, R.id.etOpenPanna, "345");
        type(a, R.id.etClosePanna, "678");
        type(a, R.id.etPoints, "30");
        click(a, R.id.btnAdd);

        TestSupport.setBalance(RAVI, 40);   // spent elsewhere: the 25 goes through, the 30 is refused
        click(a, R.id.btnSubmit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for submit to be re-enabled and for the balance to read 40 - 25 = 15. The refused
        // 30 stays as the only row, and the total shows just that bid.
        TestSupport.waitFor(() -> a.findViewById(R.id.btnSubmit).isEnabled() && text(a, R.id.tvBalance).equals("₹15"));
        assertEquals(1, rows(a, R.id.rvBids));
        assertEquals("₹30", text(a, R.id.tvTotalPoints));
        // The one placed bid is the 789 and 890 pair, stored as open_panna and close_panna.
        JsonObject bid = Backend.bids(RAVI).get(0);
        assertEquals("789", bid.get("open_panna").getAsString());
        assertEquals("890", bid.get("close_panna").getAsString());
        assertEquals(15, Backend.balance(RAVI), 0.001);

        assertTrue(open(FullSangamActivity.class, "Full Sangam", 7, at(-5), at(120)).isFinishing());
    }

    @Test
    public void infoButtonsShowTheirKindsText() {
        // Each info button opens a dialog whose message is its kind's string: jodi, motor, digit
        // for Half Sangam's open digit, and pana for Full Sangam's open panna.
        JodiActivity jodi = open(JodiActivity.class, "Jodi", 2, at(60), at(120));
        click(jodi, R.id.btnInfoJodi);
        assertEquals(jodi.getString(R.string.info_jodi), dialogText());
        MotorActivity motor = open(MotorActivity.class, "SP Motor", 3, at(60), at(120));
        click(motor, R.id.btnInfoMotor);
        assertEquals(motor.getString(R.string.info_motor), dialogText());
        HalfSangamActivity half = open(HalfSangamActivity.class, "Half Sangam", 6, at(60), at(120));
        click(half, R.id.btnInfoOpenDigit);
        assertEquals(half.getString(R.string.info_digit), dialogText());
        FullSangamActivity full = open(FullSangamActivity.class, "Full Sangam", 7, at(60), at(120));
        click(full, R.id.btnInfoOpenPanna);
        assertEquals(full.getString(R.string.info_pana), dialogText());
    }
}
