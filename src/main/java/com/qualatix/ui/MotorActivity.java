/*
 * Sets up a bid screen for one game from intent extras and works out which of the Open and Close
 * sessions can still take bids, by comparing the current time with the parsed open and close
 * times. It keeps the session buttons, a countdown and a bid list in step with that state. The
 * fields sessionMode, openAvailable and closeAvailable are shared with SessionCountDownTimer,
 * which switches the mode from Open to Close or finishes the activity when a countdown ends. Bids
 * live in the bids list, which BidsAdapter reads directly, and updateBidsUi recomputes the count,
 * total and empty state from that same list. Click handlers are separate listener objects that are
 * given this activity.
 */
package com.qualatix.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.qualatix.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.BaseActivity;
import unnamed.DeleteBidListener;
import unnamed.DateTimeFormats;
import unnamed.MotorClickListener;
import unnamed.MotorActionListener;
import unnamed.FetchBalanceJob;
import unnamed.DigitsTextWatcher;
import kotlinx.coroutines.Dispatchers;
import unnamed.RemoveBidCallback;
import unnamed.PanaBid;
import unnamed.ApiResponse;
import unnamed.SubmitBidListener;
import unnamed.BackClickListener;
import unnamed.CoroutineUtils;
import unnamed.PrefManager;
import unnamed.StringUtils;
import kotlin.Unit;
import unnamed.TimeOnlyFormats;
import unnamed.InfoKind;
import unnamed.ResourceColors;
import unnamed.TimePatternFormats;
import kotlin.Pair;
import androidx.core.content.ContextCompat;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlin.jvm.internal.Ref;

public final class MotorActivity extends BaseActivity {
    public ImageView btnBack;
    public PrefManager prefManager;
    public TextView tvGameName, tvGameType, tvTimer, tvDate, btnOpenSession, btnCloseSession;
    public TextView tvDigitsInfo, tvGeneratedLabel, tvNoPanas;
    public EditText etDigits, etPoints;
    public Button btnAddAll, btnSubmit;
    public ChipGroup chipGroupPanas;
    public RecyclerView rvBids;
    public TextView tvEmptyBids, tvBalance, tvTotalBids, tvTotalPoints;

    /**
     * Holds "Open" or "Close"; every check here uses equals("Open"), so any other value behaves as
     * Close.
     */
    public String sessionMode = "Open";
    /**
     * These flags start true and are only ever cleared as session times pass; nothing here sets
     * them back to true.
     */
    public boolean openAvailable = true, closeAvailable = true;
    public String gameName = "", gameType = "";
    /**
     * The value 3 selects the single pana set in onCreate; any other value selects the double set.
     */
    public int gameTypeId = 3;
    public String openTime = "", closeTime = "";
    public boolean isStarline = false;

    public final ArrayList<PanaBid> bids = new ArrayList<>();
    /**
     * A LinkedHashSet keeps the panas in the order they were picked and ignores a pana picked
     * twice.
     */
    public final LinkedHashSet<String> selectedPanas = new LinkedHashSet<>();
    public final ArrayList<String> generatedPanas = new ArrayList<>();
    public BidsAdapter bidsAdapter;
    /**
     * Compared with the summed bid points in updateBidsUi; while it is still 0, any positive total
     * is shown in red.
     */
    public double balance;
    public CountDownTimer timer;

    public Set<String> pannaSet;

    // Maps a bid submission response to (success, message); a missing success flag counts as success.
    public static Pair<Boolean, String> parseSubmitResponse(MotorActivity activity, ApiResponse response) {
        if (!response.isSuccessful()) {
            return new Pair<>(Boolean.FALSE, "Failed: " + response.raw.message);
        }
        Object body = response.body;
        // A body that is not a Map skips both lookups and yields (true, null).
        Map<?, ?> map = body instanceof Map ? (Map<?, ?>) body : null;
        Object success = map != null ? map.get("success") : null;
        Boolean successFlag = success instanceof Boolean ? (Boolean) success : null;
        boolean ok = successFlag != null ? successFlag : true;
        Object message = map != null ? map.get("message") : null;
        String msg = message instanceof String ? (String) message : null;
        return new Pair<>(ok, msg);
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor);

        prefManager = new PrefManager(this);

        getIntent().getIntExtra("game_id", 0);
        // Each extra falls back to a default when it is absent. Empty open and close times match
        // no formatter, so parseTime returns null and the time checks below are skipped.
        gameName = getIntent().getStringExtra("game_name") != null ? getIntent().getStringExtra("game_name") : "KALYAN";
        gameType = getIntent().getStringExtra("game_type") != null ? getIntent().getStringExtra("game_type") : "SP Motor";
        gameTypeId = getIntent().getIntExtra("gtype", 3);
        openTime = getIntent().getStringExtra("open_time") != null ? getIntent().getStringExtra("open_time") : "";
        closeTime = getIntent().getStringExtra("close_time") != null ? getIntent().getStringExtra("close_time") : "";
        isStarline = getIntent().getBooleanExtra("is_starline", false);

        // Chosen once here from gameTypeId: 3 gives the single-pana set, and any other id gives
        // the double-pana set.
        pannaSet = (gameTypeId == 3) ? PannaActivity.singlePannas : PannaActivity.doublePannas;

        boolean closeSessionOnly = getIntent().getBooleanExtra("close_session_only", false);
        // The order of these three checks matters: starline plays its Open session only, until its
        // time, when close_session_only is absent; if it is also set, the last check wins and mode
        // becomes Close.
        if (closeSessionOnly) {
            openAvailable = false;
            sessionMode = "Close";
        }
        if (isStarline) {
            closeAvailable = false;
            sessionMode = "Open";
        }
        if (closeSessionOnly) {
            openAvailable = false;
            sessionMode = "Close";
        }

        // Check session availability
        LocalTime now = LocalTime.now();
        LocalTime openT = parseTime(openTime);
        LocalTime closeT = parseTime(closeTime);
        // Being at or after a session's time closes it. For example, with an open time of 10:00
        // and a current time of exactly 10:00, the Open session is closed.
        if (openT != null && (now.isAfter(openT) || now.equals(openT))) openAvailable = false;
        if (closeT != null && (now.isAfter(closeT) || now.equals(closeT))) closeAvailable = false;

        // If exactly one session remains, it becomes the mode. If both or neither remain, the mode
        // set by the checks above stays as it is.
        if (openAvailable && !closeAvailable) sessionMode = "Open";
        else if (!openAvailable && closeAvailable) sessionMode = "Close";

        btnBack = findViewById(R.id.btnBack);
        tvGameName = findViewById(R.id.tvGameName);
        tvGameType = findViewById(R.id.tvGameType);
        tvTimer = findViewById(R.id.tvTimer);
        tvDate = findViewById(R.id.tvDate);
        btnOpenSession = findViewById(R.id.btnOpenSession);
        btnCloseSession = findViewById(R.id.btnCloseSession);
        etDigits = findViewById(R.id.etDigits);
        tvDigitsInfo = findViewById(R.id.tvDigitsInfo);
        tvGeneratedLabel = findViewById(R.id.tvGeneratedLabel);
        chipGroupPanas = findViewById(R.id.chipGroupPanas);
        tvNoPanas = findViewById(R.id.tvNoPanas);
        etPoints = findViewById(R.id.etPoints);
        btnAddAll = findViewById(R.id.btnAddAll);
        rvBids = findViewById(R.id.rvBids);
        tvEmptyBids = findViewById(R.id.tvEmptyBids);
        tvBalance = findViewById(R.id.tvBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        btnSubmit = findViewById(R.id.btnSubmit);

        tvGameName.setText(gameName + " - " + gameType);
        tvGameType.setText(getString(R.string.bid_subtitle_motor));
        tvDigitsInfo.setText(getString(R.string.bid_example_motor));

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        tvDate.setText(sdf.format(new Date()));

        // Must follow the findViewById calls, because it styles the two session buttons.
        updateSessionButtons();

        String mobile = prefManager.getMobile();
        if (mobile != null) {
            String trimmedMobile = StringsKt.trim(mobile).toString();
            // The balance job runs on the IO dispatcher, and only when a mobile number is stored.
            if (trimmedMobile != null) CoroutineUtils.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), null, new FetchBalanceJob(trimmedMobile, this, null), 3);
        }

        ImageButton btnInfoPoints = findViewById(R.id.btnInfoPoints);
        if (btnInfoPoints != null) btnInfoPoints.setOnClickListener(new BackClickListener(InfoKind.POINTS, 13));
        ImageButton btnInfoMotor = findViewById(R.id.btnInfoMotor);
        if (btnInfoMotor != null) btnInfoMotor.setOnClickListener(new BackClickListener(InfoKind.MOTOR, 13));

        // Shared listener classes; the second argument selects the action.
        btnBack.setOnClickListener(new MotorClickListener(this, 0));
        btnOpenSession.setOnClickListener(new MotorActionListener(this, 0));
        btnCloseSession.setOnClickListener(new SubmitBidListener(this, 8));
        btnAddAll.setOnClickListener(new MotorClickListener(this, 1));
        btnSubmit.setOnClickListener(new MotorActionListener(this, 1));

        // The adapter shares this activity's bids list rather than holding a copy, so changes to
        // the list show once the adapter is notified.
        bidsAdapter = new BidsAdapter(bids, new RemoveBidCallback(this));
        rvBids.setLayoutManager(new NonScrollingLinearLayoutManager(this));
        rvBids.setAdapter(bidsAdapter);

        etDigits.addTextChangedListener(new DigitsTextWatcher(this));

        // Runs after sessionMode is resolved, because the mode decides whether the countdown
        // targets the open time or the close time.
        startTimer();
        updateBidsUi();
    }

    /**
     * Tries four formatters in order on the trimmed, upper-cased text and returns the first
     * successful parse. Any failure, including a null input or no matching formatter, ends in
     * null. Upper-casing with the English locale keeps the case conversion independent of the
     * device locale.
     */
    public final LocalTime parseTime(String timeStr) {
        try {
            String t = StringsKt.trim(timeStr).toString().toUpperCase(Locale.ENGLISH);
            Locale locale = Locale.ENGLISH;
            List<DateTimeFormatter> formatters = CoroutineUtils.listOf(new DateTimeFormatter[]{
                    DateTimeFormats.primaryFormatter(locale), TimePatternFormats.formatter(locale), TimeOnlyFormats.formatter(locale), DateTimeFormats.fallbackFormatter(locale)
            });
            for (DateTimeFormatter fmt : formatters) {
                try { return LocalTime.parse(t, fmt); } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return null;
    }

    public final void showToast(String msg) { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show(); }

    /**
     * Shows either the empty message or the list, never both, then writes the bid count and the
     * points total.
     */
    public final void updateBidsUi() {
        if (bids.isEmpty()) {
            tvEmptyBids.setVisibility(View.VISIBLE);
            rvBids.setVisibility(View.GONE);
        } else {
            tvEmptyBids.setVisibility(View.GONE);
            rvBids.setVisibility(View.VISIBLE);
        }
        tvTotalBids.setText(String.valueOf(bids.size()));

        int total = 0;
        // For example, bids of 10 and 25 points give 35, shown as "₹35".
        for (PanaBid b : bids) total += b.points;
        tvTotalPoints.setText("₹" + total);
        // Red when the summed points exceed the balance; the total is an int, so the check compares
        // whole points.
        if (total > balance) {
            tvTotalPoints.setTextColor(0xFFF44336);
        } else {
            tvTotalPoints.setTextColor(ResourceColors.defaultTextColor(getResources()));
        }
    }

    /**
     * The add button is enabled only while at least one pana is selected, and its label carries
     * the selection count.
     */
    public final void updateAddButton() {
        if (selectedPanas.isEmpty()) {
            btnAddAll.setText(getString(R.string.bid_motor_select_panas));
            btnAddAll.setEnabled(false);
        } else {
            btnAddAll.setText(getString(R.string.bid_motor_add_panas_count_fmt, selectedPanas.size()));
            btnAddAll.setEnabled(true);
        }
    }

    /**
     * The selected session gets the selected drawable and white text, and the other gets the
     * unselected drawable and grey text. A button whose session has ended is dimmed to half alpha,
     * which is never restored here.
     */
    public final void updateSessionButtons() {
        if ("Open".equals(sessionMode)) {
            btnOpenSession.setBackgroundResource(R.drawable.session_btn_selected);
            btnOpenSession.setTextColor(Color.WHITE);
            btnCloseSession.setBackgroundResource(R.drawable.session_btn_unselected);
            btnCloseSession.setTextColor(0xFF666666);
        } else {
            btnCloseSession.setBackgroundResource(R.drawable.session_btn_selected);
            btnCloseSession.setTextColor(Color.WHITE);
            btnOpenSession.setBackgroundResource(R.drawable.session_btn_unselected);
            btnOpenSession.setTextColor(0xFF666666);
        }
        if (!openAvailable) btnOpenSession.setAlpha(0.5f);
        if (!closeAvailable) btnCloseSession.setAlpha(0.5f);
    }

    public final void startTimer() {
        // Cancelling first ensures that only one countdown drives tvTimer when this is called
        // again, as it is after a switch to Close.
        if (timer != null) timer.cancel();

        LocalTime now = LocalTime.now();
        // The countdown targets the open time in Open mode and the close time otherwise.
        LocalTime endTime = parseTime("Open".equals(sessionMode) ? openTime : closeTime);

        Ref.LongRef remaining = new Ref.LongRef();
        if (endTime != null && now.isBefore(endTime)) {
            // For example, with the time now 10:00:00 and an end time of 10:30:00, this gives 1800
            // seconds, or 1,800,000 ms. Sub-second parts are truncated.
            long secondsLeft = Duration.between(now, endTime).getSeconds();
            if (secondsLeft > 0) remaining.element = secondsLeft * 1000;
        }

        // When the end time has passed or could not be parsed, no timer starts. The display is
        // fixed at 00:00:00 in the error color.
        if (remaining.element > 0) {
            timer = new SessionCountDownTimer(remaining, this).start();
        } else {
            tvTimer.setText("00:00:00");
            tvTimer.setTextColor(ContextCompat.getColor(this, R.color.error));
        }
    }

    @Override public final void onBackPressed() { finish(); }

    @Override public final void onDestroy() {
        super.onDestroy();
        // Stops the countdown, so its ticks and its finish handler no longer touch this activity's
        // views after it is destroyed.
        if (timer != null) timer.cancel();
    }

    /**
     * Returns true when the named session may still take bids; the name is matched through
     * StringUtils.sameText. If the Open time has passed, the Open session is marked unavailable
     * and the mode moves to Close when that session is still available.
     */
    public final boolean checkSessionOpen(String session) {
        LocalTime now = LocalTime.now();
        LocalTime openT = parseTime(openTime);
        LocalTime closeT = parseTime(closeTime);

        if (StringUtils.sameText(session,"Open") && openT != null && (now.isAfter(openT) || now.equals(openT))) {
            showToast(getString(R.string.session_open_closed_exclaim_fmt, openTime));
            openAvailable = false; updateSessionButtons();
            if (closeAvailable) { sessionMode = "Close"; updateSessionButtons(); }
            return false;
        }
        // Unlike the Open case, a passed Close time does not switch the mode; the check just
        // returns false after marking Close unavailable.
        if (StringUtils.sameText(session,"Close") && closeT != null && (now.isAfter(closeT) || now.equals(closeT))) {
            showToast(getString(R.string.session_close_closed_exclaim_fmt, closeTime));
            closeAvailable = false; updateSessionButtons(); return false;
        }
        // This is reached only when the requested session's own time has not passed but both flags
        // are already false; the screen then closes.
        if (!openAvailable && !closeAvailable) {
            showToast(getString(R.string.market_fully_closed));
            finish(); return false;
        }
        return true;
    }

    /**
     * Renders each PanaBid as a row showing its session label, pana and points. The delete button
     * on each row is wired to a DeleteBidListener.
     */
    public final class BidsAdapter extends RecyclerView.Adapter<BidsAdapter.BidViewHolder> {
        public final List<PanaBid> bids;
        public final Function1<String, Unit> onDeleteListener;

        public BidsAdapter(ArrayList<PanaBid> bids, RemoveBidCallback onDeleteListener) {
            this.bids = bids; this.onDeleteListener = onDeleteListener;
        }

        public final class BidViewHolder extends RecyclerView.ViewHolder {
            public final TextView tvSession, tvPana, tvPoints;
            public final ImageView btnDelete;
            public BidViewHolder(View itemView) {
                super(itemView);
                tvSession = itemView.findViewById(R.id.tvSession);
                tvPana = itemView.findViewById(R.id.tvPana);
                tvPoints = itemView.findViewById(R.id.tvPoints);
                btnDelete = itemView.findViewById(R.id.btnDelete);
            }
        }

        @Override public BidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pana_bid, parent, false);
            return new BidViewHolder(v);
        }

        @Override public void onBindViewHolder(BidViewHolder holder, int position) {
            PanaBid b = bids.get(position);
            String sess = CoroutineUtils.sessionLabel(holder.itemView.getContext(), b.session);
            holder.tvSession.setText(sess);
            holder.tvPana.setText(b.pana);
            holder.tvPoints.setText("₹" + b.points);

            // A new listener is set on every bind, so it holds the holder that is currently
            // showing this row.
            holder.btnDelete.setOnClickListener(new DeleteBidListener(holder, 5, BidsAdapter.this));
        }

        /**
         * Reads the shared list, so the count follows additions and removals made through the
         * activity.
         */
        @Override public int getItemCount() { return bids.size(); }
    }

}
