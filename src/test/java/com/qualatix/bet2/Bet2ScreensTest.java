/*
 * Exercises the digit and panna bet screens under Robolectric. Each screen is built with the
 * extras the game menu sends, its fields and buttons are driven, and the placed bids are read back
 * through Backend.bids and Backend.balance. Besides RAVI with 1000, the ASHA account with 50 shows
 * that a short balance is refused before any bid reaches the backend. Gali and close-session-only
 * cases go through TestSupport's menu helpers, so their extras match what the menu sends. Bid
 * indexes count from zero because setUp starts the backend again for every test.
 */
package com.qualatix.bet2;

import static com.qualatix.TestSupport.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.qualatix.R;
import com.qualatix.TestSupport;
import com.qualatix.backend.Backend;
import com.qualatix.ui.DoublePanaBulkActivity;
import com.qualatix.ui.GamePlayActivity;
import com.qualatix.ui.PannaActivity;
import com.qualatix.ui.SPDPTPActivity;
import com.qualatix.ui.SingleDigitActivity;
import com.qualatix.ui.SingleDigitBulkActivity;
import com.qualatix.ui.SinglePanaBulkActivity;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Single Digit, Single Digit Bulk, Panna and pana bulk screens. */
@RunWith(RobolectricTestRunner.class)
public class Bet2ScreensTest {
    /**
     * The account logged in for most tests, whose bids and balance are read back.
     */
    private static final String RAVI = "9876543210";   // seeded with 1000
    /**
     * Logged in only by the short-balance test, where every submitted amount is above this 50.
     */
    private static final String ASHA = "9123456780";   // seeded with 50

    /**
     * Starts the backend again and logs RAVI in before each test, so bid lists start empty.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.login(RuntimeEnvironment.getApplication(), RAVI);
    }

    /** The screen as GamePlayActivity opens it for KALYAN, open and close sessions both running. */
    private static <T extends Activity> T open(Class<T> screen, String type, int gtype, String openTime) {
        // close_time is fixed at(120) and close_session_only is false, so openTime alone decides
        // the sessions: at(60) keeps both open, and at(-60) leaves only Close.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("game_id", 1).putExtra("game_name", "KALYAN").putExtra("game_type", type)
                .putExtra("gtype", gtype).putExtra("open_time", openTime).putExtra("close_time", at(120))
                .putExtra("close_session_only", false);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The always-true waitFor gives that helper's wait step one pass before the caller checks the
     * screen.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.waitFor(() -> true);
    }

    /**
     * Robolectric returns null when no toast has been shown, so callers compare with the expected
     * string first or wrap the result in String.valueOf.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Counts adapter items, so rows that are not laid out still count.
     */
    private static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.rvBids)).getAdapter().getItemCount();
    }

    /**
     * Waits until the screen finishes, which in these tests marks a successful placement.
     */
    private static void submitAndWaitClosed(Activity a) {
        click(a, R.id.btnSubmit);
        TestSupport.waitFor(a::isFinishing);
    }

    /**
     * Checks one stored bid: the number in the named field, the session, the game name, the gtype
     * kept as a string, and the amount within 0.001.
     */
    private static void assertBid(JsonObject bid, String field, String number, String session, String gameType, double amount) {
        assertEquals(number, bid.get(field).getAsString());
        assertEquals(session, bid.get("session").getAsString());
        assertEquals("KALYAN", bid.get("game_name").getAsString());
        assertEquals(gameType, bid.get("game_type").getAsString());
        assertEquals(amount, bid.get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void singleDigitBidsAreListedThenPlacedPerSession() {
        // An open bid on 5 at 20, then a close bid on 7 at 30 after switching sessions. They are
        // stored in that order under open_digit and close_digit, leaving 1000 - 50 = 950.
        SingleDigitActivity a = open(SingleDigitActivity.class, "Single Digit", 1, at(60));
        type(a, R.id.etDigit, "5");
        type(a, R.id.etPoints, "20");
        click(a, R.id.btnAdd);
        TestSupport.waitFor(() -> rows(a) == 1);
        click(a, R.id.btnCloseSession);
        type(a, R.id.etDigit, "7");
        type(a, R.id.etPoints, "30");
        click(a, R.id.btnAdd);
        TestSupport.waitFor(() -> rows(a) == 2);

        submitAndWaitClosed(a);
        List<JsonObject> bids = Backend.bids(RAVI);
        assertEquals(2, bids.size());
        assertBid(bids.get(0), "open_digit", "5", "open", "1", 20);
        assertBid(bids.get(1), "close_digit", "7", "close", "1", 30);
        assertEquals(950, Backend.balance(RAVI), 0.001);

        // Gali, as its list opens the menu: Left Digit (open side) and Right Digit play until close_time.
        GamePlayActivity gali = TestSupport.galiMenu("GALI");
        // Each row holds the digit typed, the field it must land in and its session. Left stores
        // open and Right stores close, both under GALI, at indexes 2 and 3 after the two earlier
        // bids.
        String[][] sides = {{"3", "open_digit", "open"}, {"4", "close_digit", "close"}};
        View[] cards = {gali.btnSingleDigit, gali.btnSingleDigitBulk};
        for (int i = 0; i < 2; i++) {
            SingleDigitActivity side = TestSupport.follow(gali, cards[i], SingleDigitActivity.class);
            type(side, R.id.etDigit, sides[i][0]);
            type(side, R.id.etPoints, "10");
            click(side, R.id.btnAdd);
            TestSupport.waitFor(() -> rows(side) == 1);
            submitAndWaitClosed(side);
            JsonObject bid = Backend.bids(RAVI).get(2 + i);
            assertEquals(sides[i][0], bid.get(sides[i][1]).getAsString());
            assertEquals(sides[i][2], bid.get("session").getAsString());
            assertEquals("GALI", bid.get("game_name").getAsString());
        }

        // A close-session-only Gali game dims Left Digit and refuses it.
        GamePlayActivity closeOnly = TestSupport.galiMenu("FARIDABAD");
        // Lets posted work run before alpha is read. The dimmed card sits at 0.4, and the screen
        // it leads to finishes at once with the closed toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0.4f, closeOnly.btnSingleDigit.getAlpha(), 0.01);
        assertTrue(TestSupport.follow(closeOnly, closeOnly.btnSingleDigit, SingleDigitActivity.class).isFinishing());
        assertEquals(closeOnly.getString(R.string.bet2_betting_closed), toast());
    }

    @Test
    public void singleDigitRefusesBadEntriesAndGaliSidesAndClosedSessions() {
        // The checks run in this order: no digit, zero points, under the 10 minimum, over the
        // 10000 maximum. The last two toasts are polled, and no row is ever added.
        SingleDigitActivity a = open(SingleDigitActivity.class, "Single Digit", 1, at(60));
        click(a, R.id.btnAdd);
        assertEquals("Please select a digit", toast());
        type(a, R.id.etDigit, "5");
        type(a, R.id.etPoints, "0");
        click(a, R.id.btnAdd);
        assertEquals("Please enter valid points", toast());
        type(a, R.id.etPoints, "5");
        click(a, R.id.btnAdd);
        TestSupport.waitFor(() -> "Minimum bid is ₹10".equals(toast()));
        type(a, R.id.etPoints, "20000");
        click(a, R.id.btnAdd);
        TestSupport.waitFor(() -> "Maximum bid is ₹10000".equals(toast()));
        assertEquals(0, rows(a));

        // The open time has passed: only Close plays.
        SingleDigitActivity late = open(SingleDigitActivity.class, "Single Digit", 1, at(-60));
        click(late, R.id.btnOpenSession);
        assertTrue(toast().startsWith("Open session closed at"));
        assertTrue(late.findViewById(R.id.btnCloseSession).isSelected());

        // Gali's Right Digit plays the close side only, Left Digit the open side only.
        Intent right = new Intent(a.getIntent()).putExtra("force_close_session_only", true);
        SingleDigitActivity r = Robolectric.buildActivity(SingleDigitActivity.class, right).setup().get();
        assertEquals("Close", r.getSession());
        Intent left = new Intent(a.getIntent()).putExtra("force_open_session_only", true);
        SingleDigitActivity l = Robolectric.buildActivity(SingleDigitActivity.class, left).setup().get();
        click(l, R.id.btnCloseSession);
        assertEquals("Open", l.getSession());
    }

    @Test
    public void singleDigitBulkShowsUsedDigitsAndBidsEachSelectedDigit() {
        // Puts an earlier bid on digit 3 straight into backend state. The grid should then mark 3
        // as activated and leave 4 plain, and this bid becomes index 0 of the list read later.
        JsonObject earlier = new JsonObject();
        earlier.addProperty("mobile", RAVI);
        earlier.addProperty("game_name", "KALYAN");
        earlier.addProperty("open_digit", "3");
        Backend.state().getAsJsonArray("bids").add(earlier);

        SingleDigitBulkActivity a = open(SingleDigitBulkActivity.class, "Single Digit Bulk", 1, at(60));
        LinearLayout grid = a.findViewById(R.id.digitGrid);
        // The used-digit mark appears only after loading, so the test waits for it and for the
        // balance before adding.
        TestSupport.waitFor(() -> grid.getChildAt(3).isActivated());
        assertFalse(grid.getChildAt(4).isActivated());
        TestSupport.waitFor(() -> "₹1000".contentEquals(((android.widget.TextView) a.findViewById(R.id.tvBalance)).getText()));

        // With nothing selected the add is refused. Digits 1 and 2 at 10 add one bid each, and
        // digit 4 at 15 in Close makes three rows.
        click(a, R.id.btnAdd);
        assertEquals("Please select a digit", toast());
        grid.getChildAt(1).performClick();
        grid.getChildAt(2).performClick();
        assertTrue(grid.getChildAt(1).isSelected());
        type(a, R.id.etPoints, "10");
        click(a, R.id.btnAdd);
        assertEquals("2 bids added", toast());
        click(a, R.id.btnCloseSession);
        grid.getChildAt(4).performClick();
        type(a, R.id.etPoints, "15");
        click(a, R.id.btnAdd);
        assertEquals(3, rows(a));

        // The placed bids follow the seeded one: indexes 1 and 2 are the open digits and index 3
        // is the close digit.
        submitAndWaitClosed(a);
        List<JsonObject> bids = Backend.bids(RAVI);
        assertEquals(4, bids.size());
        assertBid(bids.get(1), "open_digit", "1", "open", "1", 10);
        assertBid(bids.get(2), "open_digit", "2", "open", "1", 10);
        assertBid(bids.get(3), "close_digit", "4", "close", "1", 15);

        // Tapping Open after its time leaves selectedSession on Close.
        SingleDigitBulkActivity late = open(SingleDigitBulkActivity.class, "Single Digit Bulk", 1, at(-60));
        click(late, R.id.btnOpenSession);
        assertTrue(toast().startsWith("Open session closed at"));
        assertEquals("Close", late.selectedSession);
    }

    @Test
    public void pannaBidsArePlacedAsOpenOrClosePanna() {
        // The static tables hold 120 single and 90 double pannas. 190 is listed but 019 is not,
        // and 100 and 112 both count as double.
        assertEquals(120, PannaActivity.singlePannas.size());
        assertEquals(90, PannaActivity.doublePannas.size());
        assertTrue(PannaActivity.singlePannas.contains("190") && !PannaActivity.singlePannas.contains("019"));
        assertTrue(PannaActivity.doublePannas.contains("100") && PannaActivity.doublePannas.contains("112"));

        // 112 is refused on Single Panna. 123 is accepted in Open and 490 in Close, and they are
        // stored as open_panna and close_panna with gtype 3.
        PannaActivity a = open(PannaActivity.class, "Single Panna", 3, at(60));
        type(a, R.id.etPana, "112");
        type(a, R.id.etPoints, "10");
        click(a, R.id.btnAdd);
        assertEquals("Please enter a valid pana", toast());
        type(a, R.id.etPana, "123");
        click(a, R.id.btnAdd);
        TestSupport.waitFor(() -> rows(a) == 1);
        click(a, R.id.btnCloseSession);
        type(a, R.id.etPana, "490");
        type(a, R.id.etPoints, "15");
        click(a, R.id.btnAdd);
        TestSupport.waitFor(() -> rows(a) == 2);

        submitAndWaitClosed(a);
        List<JsonObject> bids = Backend.bids(RAVI);
        assertBid(bids.get(0), "open_panna", "123", "open", "3", 10);
        assertBid(bids.get(1), "close_panna", "490", "close", "3", 15);
    }

    @Test
    public void singlePanaBulkBidsEachNumber() {
        // Panas are collected without points: 112 is refused and 2 rows remain. Submit with no
        // points is refused, then 10 points go to each pana.
        SinglePanaBulkActivity a = open(SinglePanaBulkActivity.class, "Single Panna Bulk", 3, at(60));
        for (String pana : new String[] {"123", "112", "456"}) {
            type(a, R.id.etPana, pana);
            click(a, R.id.btnAdd);
        }
        assertEquals("Please enter a valid pana", toast());
        assertEquals(2, rows(a));
        click(a, R.id.btnSubmit);
        assertEquals("Please enter valid points", toast());
        type(a, R.id.etPoints, "10");
        submitAndWaitClosed(a);
        assertEquals("2 bids placed successfully", toast());
        List<JsonObject> bids = Backend.bids(RAVI);
        assertBid(bids.get(0), "open_panna", "123", "open", "3", 10);
        assertBid(bids.get(1), "open_panna", "456", "open", "3", 10);
    }

    @Test
    public void doublePanaBulkBidsEachNumber() {
        // In Close, 123 is rejected as not double, so only 112 and 100 are listed. Each is placed
        // as close_panna at 20 with gtype 4.
        DoublePanaBulkActivity a = open(DoublePanaBulkActivity.class, "Double Panna Bulk", 4, at(60));
        click(a, R.id.btnCloseSession);
        for (String pana : new String[] {"112", "123", "100"}) {
            type(a, R.id.etPana, pana);
            click(a, R.id.btnAdd);
        }
        assertEquals(2, rows(a));
        type(a, R.id.etPoints, "20");
        submitAndWaitClosed(a);
        List<JsonObject> bids = Backend.bids(RAVI);
        assertBid(bids.get(0), "close_panna", "112", "close", "4", 20);
        assertBid(bids.get(1), "close_panna", "100", "close", "4", 20);
    }

    @Test
    public void spdptpSendsEachItemWithItsType() {
        // Single, double and triple panas are all accepted and each is stored with its own gtype
        // (123 as 3, 112 as 4, 777 as 5), even though the screen opened with 3. 12 is refused.
        SPDPTPActivity a = open(SPDPTPActivity.class, "SP DP TP", 3, at(60));
        for (String pana : new String[] {"123", "112", "777", "12"}) {
            type(a, R.id.etPana, pana);
            click(a, R.id.btnAdd);
        }
        assertEquals("Please enter a valid pana", toast());
        type(a, R.id.etPoints, "10");
        submitAndWaitClosed(a);
        List<JsonObject> bids = Backend.bids(RAVI);
        assertBid(bids.get(0), "open_panna", "123", "open", "3", 10);
        assertBid(bids.get(1), "open_panna", "112", "open", "4", 10);
        assertBid(bids.get(2), "open_panna", "777", "open", "5", 10);

        // Only one bid's points are checked first: with 25 left the second of three is refused, and the placed one leaves the list.
        TestSupport.setBalance(RAVI, 25);
        SPDPTPActivity b = open(SPDPTPActivity.class, "SP DP TP", 3, at(60));
        for (String pana : new String[] {"124", "125", "126"}) {
            type(b, R.id.etPana, pana);
            click(b, R.id.btnAdd);
        }
        type(b, R.id.etPoints, "20");
        click(b, R.id.btnSubmit);
        TestSupport.waitFor(() -> "1 bids placed. Error: Insufficient balance".equals(toast()));
        assertEquals(2, rows(b));
        assertEquals(4, Backend.bids(RAVI).size());
    }

    @Test
    public void aShortBalanceIsRefusedBeforeAnyBidIsSent() {
        // Each screen gets entries whose total is over 50 and must refuse them: the digit and
        // panna screens at 60, and the digit grid with one digit at 60.
        TestSupport.login(RuntimeEnvironment.getApplication(), ASHA);   // 50
        SingleDigitActivity digit = open(SingleDigitActivity.class, "Single Digit", 1, at(60));
        type(digit, R.id.etDigit, "5");
        type(digit, R.id.etPoints, "60");
        click(digit, R.id.btnAdd);
        TestSupport.waitFor(() -> rows(digit) == 1);
        refused(digit);

        PannaActivity panna = open(PannaActivity.class, "Single Panna", 3, at(60));
        type(panna, R.id.etPana, "123");
        type(panna, R.id.etPoints, "60");
        click(panna, R.id.btnAdd);
        TestSupport.waitFor(() -> rows(panna) == 1);
        refused(panna);

        SingleDigitBulkActivity bulk = open(SingleDigitBulkActivity.class, "Single Digit Bulk", 1, at(60));
        ((LinearLayout) bulk.findViewById(R.id.digitGrid)).getChildAt(1).performClick();
        type(bulk, R.id.etPoints, "60");
        click(bulk, R.id.btnAdd);
        refused(bulk);

        // The pana lists: 2 × 30 is over 50 (SP DP TP checks one bid's points, so 60 there).
        for (Class<? extends Activity> screen : List.of(SinglePanaBulkActivity.class, DoublePanaBulkActivity.class, SPDPTPActivity.class)) {
            // One open call builds all three list screens. The double pana screen gets double
            // panas so both adds are accepted.
            Activity a = open(screen, "Bulk", 3, at(60));
            for (String pana : screen == DoublePanaBulkActivity.class ? new String[] {"112", "113"} : new String[] {"123", "124"}) {
                type(a, R.id.etPana, pana);
                click(a, R.id.btnAdd);
            }
            type(a, R.id.etPoints, screen == SPDPTPActivity.class ? "60" : "30");
            refused(a);
        }
    }

    /**
     * Clears earlier toasts so a stale one cannot match, submits, and waits for the balance toast
     * showing 50.00. Submit must stay enabled, the screen open, and ASHA without any bid.
     */
    private static void refused(Activity a) {
        ShadowToast.reset();
        click(a, R.id.btnSubmit);
        TestSupport.waitFor(() -> String.valueOf(toast()).startsWith("Insufficient balance. Available: ₹50.00"));
        View submit = a.findViewById(R.id.btnSubmit);
        assertTrue(submit.isEnabled());
        assertFalse(a.isFinishing());
        assertTrue(Backend.bids(ASHA).isEmpty());
    }
}
