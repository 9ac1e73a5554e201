/*
 * Robolectric tests drive the wallet, add-funds, withdraw, passbook, notice board, rules, bank and
 * winnings screens against the HTTP backend that TestSupport starts before each test. Each test
 * builds an activity, acts on its views, and polls with waitFor until asynchronous work shows up
 * in the UI. It then checks the views, the intents the screen started and the records Backend
 * holds for MOBILE. The balance arithmetic in the asserts assumes MOBILE starts every test at
 * 1000.
 */
package com.qualatix.wallet;

import static com.qualatix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualatix.R;
import com.qualatix.TestSupport;
import com.qualatix.backend.Backend;
import com.qualatix.ui.AddFundsActivity;
import com.qualatix.ui.NoticeBoardActivity;
import com.qualatix.ui.PassbookActivity;
import com.qualatix.ui.UserBankActivity;
import com.qualatix.ui.WalletActivity;
import com.qualatix.ui.WinningActivity;
import com.qualatix.ui.WithdrawFundsActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.function.BooleanSupplier;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.RulesDialogCoroutineKt;
import unnamed.SettingsManager;
import unnamed.WalletUiCoroutineKt;

/** Wallet, add funds, withdraw, passbook, notice board, rules, bank and winnings pages. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The user logged in before every test; all Backend reads below filter on this number, and the
     * expected balances (1000, then 1250 after a 250 deposit or 400 after a 600 withdrawal) are
     * worked from a starting 1000.
     */
    private static final String MOBILE = "9876543210";

    /**
     * Runs before each test: the backend is started first and MOBILE is logged in second, so
     * screens built in the test find a logged-in user.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        TestSupport.login(RuntimeEnvironment.getApplication(), MOBILE);
    }

    /** waitFor that also moves the looper clock on, for posted delays and animations. */
    private static void waitRunning(BooleanSupplier condition) {
        // Wraps the condition so that every poll first moves the main looper's virtual clock on.
        waitFor(() -> {
            // Idling 100 ms per poll before checking lets delayed posts and running animations
            // step forward, so a condition that only comes true after a delay can be reached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Overload for a plain View root such as a list row, a dialog's decor view or an empty-state
     * container; the cast throws ClassCastException if the id is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup on an activity's own layout.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sets the field's text directly, with no key events, as if the user had finished typing.
     */
    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Sends a JSON POST to base_url plus path so a test can create backend records without going
     * through the UI.
     */
    private static void post(String path, String json) throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the whole reply makes the request complete before the next step;
        // HttpURLConnection throws IOException here for an HTTP error status, failing the test.
        c.getInputStream().readAllBytes();
    }

    @Test
    public void walletShowsBalanceAndEachCardOpensItsScreen() {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // the activity can later be paused and resumed.
        ActivityController<WalletActivity> controller = Robolectric.buildActivity(WalletActivity.class).setup();
        WalletActivity wallet = controller.get();
        // Waits for the balance loaded from the backend before clicking, so the first click does
        // not race the load.
        waitFor(() -> text(wallet, R.id.tvBalance).contains("1000"));
        // Parallel arrays: clicking cards[i] must start screens[i]; both history cards lead to
        // PassbookActivity.
        int[] cards = {R.id.cardAddFunds, R.id.cardAddHistory, R.id.cardWithdrawFunds, R.id.cardWithdrawHistory, R.id.cardBankDetails};
        Class<?>[] screens = {AddFundsActivity.class, PassbookActivity.class, WithdrawFundsActivity.class,
                PassbookActivity.class, UserBankActivity.class};
        for (int i = 0; i < cards.length; i++) {
            wallet.findViewById(cards[i]).performClick();
            // Advancing the looper lets any work the click posted run before the started intent is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click; if nothing was started this throws NullPointerException.
            assertEquals(screens[i].getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
            // Pauses and resumes the activity before the next card is clicked, as happens when the
            // user comes back from the opened screen.
            controller.pause().resume();
        }

        // The written staggered reveal (setupWalletUi with CardAnimation) brings hidden cards back.
        View card = wallet.findViewById(R.id.cardBankDetails);
        // Hides the last card so that the reveal can be seen bringing it back to full opacity.
        card.setAlpha(0f);
        // Launches the coroutine on the IO dispatcher without waiting on it, passing the lambda's
        // continuation k; the test observes only its effect.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (scope, k) -> WalletUiCoroutineKt.setupWalletUi(wallet, k));
        // waitRunning rather than waitFor, because the reveal animation advances only as the
        // looper clock moves.
        waitRunning(() -> card.getAlpha() == 1f);
    }

    @Test
    public void addFundsPaysThroughTheChosenUpiAppAndRecordsTheDeposit() {
        AddFundsActivity screen = Robolectric.buildActivity(AddFundsActivity.class).setup().get();
        // Waits until the screen has filled in the support phone before the fake UPI app is
        // installed.
        waitFor(() -> text(screen, R.id.tvDepositSupportPhone).equals("919876543210"));

        // Registers an activity for the PhonePe package with an ACTION_VIEW, CATEGORY_DEFAULT and
        // upi-scheme filter, so that package manager queries for upi: intents find a handler.
        ComponentName phonePe = new ComponentName("com.phonepe.app", "com.phonepe.app.Pay");
        ShadowPackageManager pm = shadowOf(screen.getPackageManager());
        pm.addActivityIfNotPresent(phonePe);
        IntentFilter upi = new IntentFilter(Intent.ACTION_VIEW);
        upi.addCategory(Intent.CATEGORY_DEFAULT);
        upi.addDataScheme("upi");
        pm.addIntentFilterForActivity(phonePe, upi);

        // A blank amount, or one under min_deposit, is refused before the UPI flow starts.
        for (String refused : new String[] {"", "40"}) {
            type(screen, R.id.etDepositAmount, refused);
            screen.findViewById(R.id.btnDeposit).performClick();
            // Both refused inputs give the same toast, formatted with the range 100 to 50000; "40"
            // is below 100 and the blank amount is refused as well.
            assertEquals(screen.getString(R.string.deposit_amount_range_fmt, 100, 50000), ShadowToast.getTextOfLatestToast());
        }
        // After the looper has run, no activity-for-result may have been started, which shows the
        // refusals stopped the flow before any UPI launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());

        type(screen, R.id.etDepositAmount, "250");
        ((RadioGroup) screen.findViewById(R.id.rgUpiApp)).check(R.id.rbPhonePe);
        screen.findViewById(R.id.btnDeposit).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(screen).getNextStartedActivityForResult();
        Uri uri = pay.intent.getData();
        assertEquals("com.phonepe.app", pay.intent.getPackage());
        // The am query parameter carries the typed amount, and tr carries the transaction
        // reference, which must start with BM.
        assertEquals("250", uri.getQueryParameter("am"));
        String reference = uri.getQueryParameter("tr");
        assertTrue(reference.startsWith("BM"));

        // Returns a UPI-style response string with responseCode 00, Status SUCCESS and txnRef
        // equal to the sent reference; the asserts below expect the deposit to be stored with utr
        // = that reference and txn_id = T77.
        shadowOf(screen).receiveResult(pay.intent, Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=T77&responseCode=00&Status=SUCCESS&txnRef=" + reference));
        waitFor(() -> "Deposit successful! Balance updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(reference, Backend.deposits(MOBILE).get(0).get("utr").getAsString());
        assertEquals("T77", Backend.deposits(MOBILE).get(0).get("txn_id").getAsString());
        // 1000 starting balance + 250 deposit = 1250.
        assertEquals(1250.0, Backend.balance(MOBILE), 0.001);

        // Bottom navigation: chat opens on top of this screen and unlocks again; Passbook replaces it.
        screen.bottomNavigation().setSelectedItemId(R.id.bottom_chat);
        // The chat item starts an ACTION_VIEW intent instead of an app screen.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper is idled, the screen must be neither locked for navigation nor
        // finishing, so the user can navigate again.
        assertFalse(screen.navigationLocked || screen.isFinishing());
        screen.bottomNavigation().setSelectedItemId(R.id.bottom_passbook);
        assertEquals(PassbookActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Passbook replaces this screen, so it must be finishing after starting PassbookActivity.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addFundsWithoutUpiAppOrWithARefusedPaymentSaysSo() {
        AddFundsActivity screen = Robolectric.buildActivity(AddFundsActivity.class).setup().get();
        type(screen, R.id.etDepositAmount, "300");
        screen.findViewById(R.id.btnDeposit).performClick();
        // No package handles upi: intents yet in this test, so pressing deposit must show the "No
        // UPI app found" toast.
        waitFor(() -> ShadowToast.showedToast("No UPI app found"));

        ComponentName gpay = new ComponentName("com.google.android.apps.nbu.paisa.user", "Pay");
        ShadowPackageManager pm = shadowOf(screen.getPackageManager());
        pm.addActivityIfNotPresent(gpay);
        IntentFilter upi = new IntentFilter(Intent.ACTION_VIEW);
        upi.addCategory(Intent.CATEGORY_DEFAULT);
        upi.addDataScheme("upi");
        pm.addIntentFilterForActivity(gpay, upi);
        screen.findViewById(R.id.btnDeposit).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // With a UPI handler now registered and no radio button checked in this test, the started
        // intent must be a chooser.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The result carries Status FAILURE as an extra and no response string, so the deposit
        // must not be confirmed.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("Status", "FAILURE").putExtra("txnId", "T78"));
        // String.valueOf turns a missing toast into "null", so startsWith cannot throw while
        // polling.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Could not confirm deposit"));
        assertTrue(Backend.deposits(MOBILE).isEmpty());
        // Nothing was recorded, so the balance stays at 1000.
        assertEquals(1000.0, Backend.balance(MOBILE), 0.001);
    }

    @Test
    public void withdrawShowsLimitsRefusesUnderMinimumAndRecordsAValidRequest() {
        WithdrawFundsActivity screen = Robolectric.buildActivity(WithdrawFundsActivity.class).setup().get();
        // The limits line reads Min 500 and Max 50000, and the support phone must be loaded before
        // the limits are exercised.
        waitFor(() -> text(screen, R.id.tvWithdrawLimits).equals("Min: ₹500 | Max: ₹50000")
                && text(screen, R.id.tvWithdrawSupportPhone).equals("919876543210"));
        assertTrue(text(screen, R.id.tvWithdrawTime), text(screen, R.id.tvWithdrawTime).contains("11:59"));

        type(screen, R.id.etWithdrawAmount, "100");
        screen.findViewById(R.id.btnWithdrawSubmit).performClick();
        // 100 is below the 500 minimum, so the result views show the refusal.
        waitFor(() -> text(screen, R.id.tvResultMessage).equals("Minimum withdrawal is ₹500"));
        assertEquals("Withdrawal Not Allowed", text(screen, R.id.tvResultTitle));

        type(screen, R.id.etWithdrawAmount, "600");
        type(screen, R.id.etWithdrawRemark, "rent");
        screen.findViewById(R.id.btnWithdrawSubmit).performClick();
        waitFor(() -> text(screen, R.id.tvResultTitle).equals("Request Submitted!"));
        assertEquals("Withdraw request sent successfully.", text(screen, R.id.tvResultMessage));
        assertEquals("rent", Backend.withdrawals(MOBILE).get(0).get("remark").getAsString());
        // 1000 − 600 = 400, and the remark "rent" is stored with the withdrawal request.
        assertEquals(400.0, Backend.balance(MOBILE), 0.001);
    }

    @Test
    public void withdrawOutsideTheHoursIsRefusedWithTheHours() {
        // Picks a one-hour window that cannot contain the current time: before noon it is
        // 13:00–14:00, from noon on it is 01:00–02:00; for example, at 09:30 the window is
        // 13:00–14:00.
        boolean morning = LocalTime.now().getHour() < 12;
        // The settings are changed before the activity is built, so the screen loads the new
        // hours.
        Backend.setSetting("withdraw_open_time", morning ? "13:00" : "01:00");
        Backend.setSetting("withdraw_close_time", morning ? "14:00" : "02:00");
        WithdrawFundsActivity screen = Robolectric.buildActivity(WithdrawFundsActivity.class).setup().get();
        // The screen shows the opening time on a 12-hour clock, so 13:00 appears as 01:00 PM.
        waitFor(() -> text(screen, R.id.tvWithdrawTime).contains(morning ? "01:00 PM" : "01:00 AM"));
        type(screen, R.id.etWithdrawAmount, "600");
        screen.findViewById(R.id.btnWithdrawSubmit).performClick();
        waitFor(() -> text(screen, R.id.tvResultTitle).equals("Withdrawal Not Allowed"));
        // The expected text comes from SettingsManager.closedMessage for the same context, so the
        // test does not need to hard-code the wording.
        assertEquals(new SettingsManager(screen).closedMessage(), text(screen, R.id.tvResultMessage));
        assertTrue(Backend.withdrawals(MOBILE).isEmpty());
    }

    @Test
    public void passbookListsTheDaysTransactionsWithRunningBalancesAndAnEmptyDay() throws Exception {
        // A 100 bid, a 500 deposit and a 600 withdrawal take the balance 1000 → 900 → 1400 → 800.
        post("place_bid", "{\"mobile\":\"" + MOBILE + "\",\"game_name\":\"KALYAN\",\"game_type\":\"1\",\"amount\":100.0,"
                + "\"session\":\"open\",\"open_digit\":\"5\"}");
        post("submit_deposit", "{\"mobile\":\"" + MOBILE + "\",\"amount\":\"500\",\"utr\":\"U1\",\"status\":\"success\"}");
        post("withdraw", "{\"mobile\":\"" + MOBILE + "\",\"amount\":\"600\",\"method\":\"UPI\",\"remark\":\"\"}");
        PassbookActivity screen = Robolectric.buildActivity(PassbookActivity.class).setup().get();
        RecyclerView list = screen.transactionList;
        // Waits until the adapter exists and the third row is laid out and bound; waitRunning
        // moves the looper so the layout pass can happen.
        waitRunning(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(2) != null);
        assertTrue(text(screen, R.id.tvBalance).contains("800"));
        // Rows are expected newest first, each showing the balance before and after that
        // transaction.
        String[][] rows = {
                {"Withdrawal", "Balance: ₹ 1400.00 → ₹ 800.00"},
                {"Wallet Recharge", "Balance: ₹ 900.00 → ₹ 1400.00"},
                {"Bid Placed - KALYAN open 5", "Balance: ₹ 1000.00 → ₹ 900.00"}};
        for (int i = 0; i < rows.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(rows[i][0], text(row, R.id.tvTxTitle));
            assertEquals(rows[i][1], text(row, R.id.tvTxBalance));
        }
        // The empty-state container must be hidden while there are rows.
        assertEquals(View.GONE, screen.emptyTransactionsContainer.getVisibility());

        // All transactions were made today, so yesterday's date has none, and reloading must show
        // the empty state and hide the list.
        screen.setDate(LocalDate.now().minusDays(1));
        screen.load();
        waitFor(() -> screen.emptyTransactionsContainer.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(screen.getString(R.string.empty_state_passbook_subtitle),
                text(screen.emptyTransactionsContainer, R.id.tvEmptySubtitle));
    }

    @Test
    public void noticeBoardShowsTheNoticeAndAnEmptyOneShowsTheEmptyView() {
        NoticeBoardActivity screen = Robolectric.buildActivity(NoticeBoardActivity.class).setup().get();
        // The notice card becomes visible once the notice has loaded.
        waitFor(() -> screen.noticeCard.getVisibility() == View.VISIBLE);
        assertTrue(screen.tvNoticeContent.getText().toString().contains("Results are declared on time every day."));

        // Edits the backend's live state directly; an empty notice must make the reload show the
        // empty view and hide the card.
        Backend.state().addProperty("notice", "");
        screen.reloadNotices();
        waitFor(() -> screen.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.noticeCard.getVisibility());
    }

    @Test
    public void rulesSheetAndPanelFillTheirFields() {
        WithdrawFundsActivity host = Robolectric.buildActivity(WithdrawFundsActivity.class).setup().get();
        // Clicking the rules text opens a dialog, which is read through the latest shown dialog.
        host.findViewById(R.id.tvWithdrawRules).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Waits until the admin notice is filled in, which shows the sheet's data has loaded,
        // before the other fields are checked.
        waitFor(() -> text(sheet.getWindow().getDecorView(), R.id.tvAdminNotice).equals("Withdrawals are paid within 24 hours."));
        View v = sheet.getWindow().getDecorView();
        assertEquals("Maximum stake: 5000 points per bid", text(v, R.id.tvMaxStake));
        assertEquals("Single Digit 10 ka 95, Jodi 10 ka 950, Single Panna 10 ka 1500", text(v, R.id.tvPayoutList));
        // The coverage list must include the Jodi coverage line formatted with 40.
        assertTrue(text(v, R.id.tvCoverageList).contains(host.getString(R.string.rules_coverage_line_jodi, 40)));
        v.findViewById(R.id.btnRulesContact).performClick();
        // The contact button starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());
        v.findViewById(R.id.btnRulesAccept).performClick();
        // Accepting must dismiss the sheet.
        assertFalse(sheet.isShowing());

        // Five detached TextViews stand in for the panel's fields; the asserts treat t[0] as
        // coverage, t[3] as payouts and t[4] as maximum stake.
        TextView[] t = new TextView[5];
        for (int i = 0; i < t.length; i++) t[i] = new TextView(host);
        // Runs showRules directly on the IO dispatcher, passing the coroutine continuation k last.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (scope, k) -> RulesDialogCoroutineKt.showRules(new SettingsManager(host), t[0], host, t[1], t[2], t[3], t[4], k));
        // Waits until the stake view is visible and the payouts view has text, since the coroutine
        // fills them asynchronously.
        waitFor(() -> t[4].getVisibility() == View.VISIBLE && t[3].length() > 0);
        // The payout lines are joined with "\n" in the order Single Digit, Jodi, Single Panna.
        assertEquals(host.getString(R.string.rules_payouts_line, "Single Digit", "10", "95") + "\n"
                + host.getString(R.string.rules_payouts_line, "Jodi", "10", "950") + "\n"
                + host.getString(R.string.rules_payouts_line, "Single Panna", "10", "1500"), t[3].getText().toString());
        assertEquals("Maximum stake: 5000 points per bid", t[4].getText().toString());
        assertTrue(t[0].getText().toString().contains(host.getString(R.string.rules_coverage_line_jodi, 40)));
    }

    @Test
    public void bankDetailsAndWinningsPagesOpenWithTheirTitles() {
        UserBankActivity bank = Robolectric.buildActivity(UserBankActivity.class).setup().get();
        assertEquals(bank.getString(R.string.bank_details_title), bank.toolbar().getTitle().toString());
        // With no bank details loaded, both empty-state views are visible and the title shows the
        // bank_details_empty text.
        assertEquals(View.VISIBLE, bank.emptyStateView().getVisibility());
        assertEquals(View.VISIBLE, bank.emptyTransactionsContainer.getVisibility());
        assertEquals(bank.getString(R.string.bank_details_empty), text(bank.emptyTransactionsContainer, R.id.tvEmptyTitle));
        bank.bottomNavigation().setSelectedItemId(R.id.bottom_winning);
        // The winning item in the bottom navigation starts WinningActivity.
        assertEquals(WinningActivity.class.getName(), shadowOf(bank).getNextStartedActivity().getComponent().getClassName());

        WinningActivity winning = Robolectric.buildActivity(WinningActivity.class).setup().get();
        assertEquals(winning.getString(R.string.winning_title), winning.toolbar().getTitle().toString());
        // The winnings page shows its empty title in the same shared empty-state container.
        assertEquals(winning.getString(R.string.winning_empty), text(winning.emptyTransactionsContainer, R.id.tvEmptyTitle));
    }
}
