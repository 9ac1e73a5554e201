/*
 * Runs the jodi betting screen. On creation it reads the game details and session times from the
 * launching Intent. If the betting window has already closed it shows a toast and finishes;
 * otherwise it binds the views, starts a background balance fetch and counts down to the open
 * time. Added bids live in the single `bids` list, which BidsAdapter displays by reference and
 * updateBidSummary totals, so the screen reflects the list only after those run. parseTime turns
 * the session strings into LocalTime for the cutoff checks and the timer, and toStatusPair reduces
 * an ApiResponse to a success flag and message.
 */
package com.qualatix.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.qualatix.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.BaseActivity;
import unnamed.SettingsManager;
import unnamed.DateTimeFormats;
import unnamed.FetchBalanceCoroutine;
import unnamed.BidActionCallback;
import kotlinx.coroutines.Dispatchers;
import unnamed.Bid;
import unnamed.ApiResponse;
import unnamed.SubmitBidListener;
import unnamed.CoroutineUtils;
import unnamed.PrefManager;
import kotlin.Unit;
import unnamed.TimeOnlyFormats;
import unnamed.AddBidListener;
import unnamed.InfoKind;
import unnamed.ResourceColors;
import unnamed.TimePatternFormats;
import kotlin.Pair;
import androidx.core.content.ContextCompat;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * JODI BET ACTIVITY
 *
 * A jodi and its points are added to a bid list that is submitted as a whole.
 * The bid list uses NonScrollingLinearLayoutManager.
 */
public final class JodiActivity extends BaseActivity {

    // Views
    public ImageView backButton;
    public TextView gameNameText, gameTypeText, timerText, dateText, emptyBidsText;
    public EditText jodiInput, pointsInput;
    public Button addButton, submitButton;
    public RecyclerView bidsRecycler;
    public BidsAdapter bidsAdapter;

    /**
     * The same list object is handed to BidsAdapter, which stores the reference rather than a
     * copy, so the adapter and the totals always read the same bids.
     */
    public final ArrayList<Bid> bids = new ArrayList<>();
    public TextView balanceText, totalBidsText, totalPointsText;

    // Session
    public String openTime  = "";
    /**
     * closeTime only drives the Gali/Disawar cutoff; openTime drives the regular cutoff, the
     * countdown and checkOpenSession.
     */
    public String closeTime = "";
    /**
     * Stays null when no countdown was started, either because the open time is unparseable or
     * already passed, or because onCreate returned early; onDestroy checks for that.
     */
    public CountDownTimer timer;

    // State
    public String gameName  = "";
    public String gameType  = "";
    /**
     * Falls back to 2 when the Intent carries no "gtype" extra.
     */
    public int gameKind     = 2;

    public double balance;

    public PrefManager   prefManager;
    public SettingsManager settingsManager;

    // ========================================================================
    // onCreate
    // ========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jodi);

        prefManager     = new PrefManager(this);
        settingsManager = new SettingsManager(this);
        settingsManager.fetchSettingsAsync();
        settingsManager.getResolvedMaxBidPoints();

        getIntent().getIntExtra("game_id", 0);
        // Missing string extras are replaced with defaults so that later concatenation and
        // parseTime never receive null. An empty open or close time makes parseTime return null,
        // which turns off the matching cutoff check and the countdown.
        gameName    = getIntent().getStringExtra("game_name");
        if(gameName == null)gameName = "KALYAN";
        gameType    = getIntent().getStringExtra("game_type");
        if(gameType == null)gameType = "Jodi";
        gameKind    = getIntent().getIntExtra("gtype", 2);
        openTime    = getIntent().getStringExtra("open_time");
        if(openTime == null)openTime = "";
        closeTime   = getIntent().getStringExtra("close_time");
        if(closeTime == null)closeTime = "";

        // Chooses which cutoff applies: the close time for Gali/Disawar markets, the open time for
        // all others.
        boolean isGaliDisawar = getIntent().getBooleanExtra("is_gali_disawar", false);

        if (isGaliDisawar) {
            // Gali/Disawar logic - check if can play
            LocalTime closeLocalTime = parseTime(closeTime);
            LocalTime currentTime = LocalTime.now();

            // The cutoff is inclusive: with a close time of 23:00 and a clock reading exactly
            // 23:00:00, isBefore is false, so the screen closes. The return keeps onCreate from
            // binding views on an activity that is finishing.
            if (closeLocalTime != null && !currentTime.isBefore(closeLocalTime)) {
                showToast(getString(R.string.gali_jodi_closed));
                finish();
                return;
            }
        } else {
            // Jodi bets close once the open time is reached
            LocalTime openLocalTime = parseTime(openTime);

            LocalTime currentTime = LocalTime.now();

            // isAfter-or-equals is the same inclusive test as !isBefore, so reaching the open time
            // exactly also rejects the screen.
            if (openLocalTime != null &&
                    (currentTime.isAfter(openLocalTime) || currentTime.equals(openLocalTime))) {
                showToast(getString(R.string.bet_toast_jodi_open_required));
                finish();
                return;
            }
        }


        // Bind
        backButton     = findViewById(R.id.btnBack);
        gameNameText   = findViewById(R.id.tvGameName);
        gameTypeText   = findViewById(R.id.tvGameType);
        timerText      = findViewById(R.id.tvTimer);
        dateText       = findViewById(R.id.tvDate);

        jodiInput      = findViewById(R.id.etJodi);
        pointsInput    = findViewById(R.id.etPoints);
        addButton      = findViewById(R.id.btnAdd);

        bidsRecycler   = findViewById(R.id.rvBids);
        emptyBidsText  = findViewById(R.id.tvEmptyBids);

        balanceText    = findViewById(R.id.tvBalance);
        totalBidsText  = findViewById(R.id.tvTotalBids);
        totalPointsText = findViewById(R.id.tvTotalPoints);
        submitButton   = findViewById(R.id.btnSubmit);

        gameNameText.setText(gameName + " - " + gameType);
        gameTypeText.setText(getString(R.string.bid_game_type_single));

        // The month abbreviation follows the device locale, unlike parseTime, which is fixed to
        // English.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        dateText.setText(sdf.format(new Date()));

        // Load balance
        String mobile = prefManager.getMobile();
        // The balance is fetched only when a mobile number is stored; it is trimmed and the fetch
        // runs on the IO dispatcher, off the main thread.
        if (mobile != null) {
            CoroutineUtils.launch(
                    CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), null,
                    new FetchBalanceCoroutine(StringsKt.trim(mobile).toString(), this, null), 3
            );
        }

        CoroutineUtils.setupInfoButton(this, R.id.btnInfoPoints, InfoKind.POINTS);
        CoroutineUtils.setupInfoButton(this, R.id.btnInfoJodi, InfoKind.JODI);

        backButton.setOnClickListener(v -> onBackPressed());
        addButton.setOnClickListener(new AddBidListener(this, 7));
        submitButton.setOnClickListener(new SubmitBidListener(this, 5));

        // Delete taps from the rows reach BidActionCallback with the bid's jodi string rather than
        // its position.
        bidsAdapter  = new BidsAdapter(bids, new BidActionCallback(this));
        bidsRecycler.setLayoutManager(new NonScrollingLinearLayoutManager(this));
        bidsRecycler.setAdapter(bidsAdapter);

        // Timer
        LocalTime openLocalTime = parseTime(openTime);

        LocalTime currentTime = LocalTime.now();

        long millis = 0L;
        if (openLocalTime != null && currentTime.isBefore(openLocalTime)) {
            // getSeconds drops the fraction, so an open time 2h 30m 5.7s away gives 9005 s, or
            // 9,005,000 ms. A gap under one second gives 0, which takes the red 00:00:00 branch.
            long secondsLeft = Duration.between(currentTime, openLocalTime).getSeconds();
            if (secondsLeft > 0) millis = secondsLeft * 1000;
        }

        if (millis <= 0) {
            timerText.setText("00:00:00");
            timerText.setTextColor(ContextCompat.getColor(this, R.color.error));
        } else {
            timer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long ms) {
                    // The value is split into whole seconds: ms = 9,005,000 gives 9005 s, hours 2,
                    // 9005 % 3600 = 1805 so minutes 30, seconds 5, shown as "02:30:05".
                    long hours = (ms / 1000) / 3600;
                    long mins  = ((ms / 1000) % 3600) / 60;
                    long secs  = (ms / 1000) % 60;
                    timerText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, mins, secs));
                }
                @Override
                public void onFinish() {
                    timerText.setText("00:00:00");
                    timerText.setTextColor(ContextCompat.getColor(JodiActivity.this, R.color.error));
                    if (addButton  != null) addButton.setEnabled(false);
                    if (jodiInput  != null) jodiInput.setEnabled(false);
                    if (pointsInput != null) pointsInput.setEnabled(false);
                }
            }.start();
        }

        // Starts the screen in the empty state, showing 0 bids and ₹0.
        updateBidSummary();
    }

    // ========================================================================
    // Time parsing
    // ========================================================================

    public LocalTime parseTime(String timeStr) {
        try {
            // Upper-casing lets lower-case am/pm match the English patterns. Any exception,
            // including one from trimming a null, falls through to the null return.
            timeStr = StringsKt.trim(timeStr).toString().toUpperCase(Locale.ENGLISH);

            // Accepted time formats, tried in order
            DateTimeFormatter[] formatters = new DateTimeFormatter[] {
                    DateTimeFormats.dateFormatter(Locale.ENGLISH),
                    TimePatternFormats.patternFormatter(Locale.ENGLISH),
                    TimeOnlyFormats.timeFormatter(Locale.ENGLISH),
                    DateTimeFormats.fallbackFormatter(Locale.ENGLISH)
            };

            // The formatters are tried in order and the first successful parse wins; null means no
            // format matched.
            for (DateTimeFormatter fmt : formatters) {
                try {
                    return LocalTime.parse(timeStr, fmt);
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return null;
    }

    // ========================================================================
    // Summary
    // ========================================================================

    public void updateBidSummary() {
        // Empty state
        if (bids.isEmpty()) {
            emptyBidsText.setVisibility(View.VISIBLE);
            bidsRecycler .setVisibility(View.GONE);
        } else {
            emptyBidsText.setVisibility(View.GONE);
            bidsRecycler .setVisibility(View.VISIBLE);
        }

        // Totals
        int totalPoints = 0;
        // For example, bids of 50 and 120 points give totalPoints 170, shown as "2" bids and
        // "₹170".
        for (Bid b : bids) totalPoints += b.points;

        totalBidsText.setText(String.valueOf(bids.size()));
        totalPointsText.setText("\u20B9" + totalPoints);

        // balance stays 0.0 until FetchBalanceCoroutine sets it; with 0.0 any positive total shows
        // red. The colour is only a warning and does not block adding bids.
        if (totalPoints > balance) {
            totalPointsText.setTextColor(0xFFF44336);   // red — total above the balance
        } else {
            totalPointsText.setTextColor(ResourceColors.getColor(getResources()));
        }
    }

    // ========================================================================
    // Response parsing
    // ========================================================================

    public static Pair<Boolean, String> toStatusPair(JodiActivity activity, ApiResponse<?> response) {
        // A failed response becomes (false, "Failed: " plus the error message).
        if (!response.isSuccess()) {
            String msg = "Failed: " + response.error.message;
            return new Pair<Boolean, String>(Boolean.FALSE, msg);
        } else {
            Boolean success = null;
            Object logValue =  response.data;
            boolean isMap = logValue instanceof java.util.Map;
            java.util.Map<?,?> map = isMap ? (java.util.Map<?,?>) logValue : null;
            Object statusValue = map != null ? map.get("success") : null;
            if(statusValue instanceof Boolean){
                success = (Boolean) statusValue;
            }
            // A missing or non-Boolean "success" counts as success. For example, data {"success":
            // false, "message": "Closed"} gives (false, "Closed"), while data that is not a Map
            // gives (true, null).
            boolean status = success != null ? success : true;
            Object messageValue = map != null ? map.get("message") : null;
            String  message = null;
            if(messageValue instanceof String){
                message = (String) messageValue;
            }

            return new Pair<Boolean,String>(status, message);
        }
    }

    // ========================================================================
    // Navigation / lifecycle
    // ========================================================================

    @Override public void onBackPressed() { finish(); }

    /**
     * Cancelling stops onTick and onFinish from touching views after the activity is destroyed.
     */
    @Override public void onDestroy() { super.onDestroy(); if (timer != null) timer.cancel(); }

    /**
     * Repeats the inclusive open-time cutoff from onCreate, with its own toast. It finishes the
     * activity and returns false once the open time is reached, and returns true when the open
     * time cannot be parsed.
     */
    public boolean checkOpenSession() {
        LocalTime currentTime = LocalTime.now();
        LocalTime openLocalTime = parseTime(openTime);
        if (openLocalTime != null && (currentTime.isAfter(openLocalTime) || currentTime.equals(openLocalTime))) {
            String openSessionMsg = getString(R.string.bet_toast_jodi_open_session_required);
            showToast(openSessionMsg);
            finish();
            return false;
        }
        return true;
    }

    public void showToast(String msg) { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show(); }

    // ========================================================================
    // BidsAdapter
    // ========================================================================

    /**
     * BidsAdapter — RecyclerView adapter for jodi bids.
     * Item layout: item_jodi_bid.xml
     * Delete taps are passed to the callback with the bid's jodi.
     */
    public final class BidsAdapter extends RecyclerView.Adapter<BidsAdapter.BidViewHolder> {

        public final List<Bid> bids;
        /**
         * Stored as a Kotlin Function1 so that a delete tap can invoke it directly with the jodi
         * string.
         */
        public final Function1<String, Unit> onBidAction;

        public BidsAdapter(ArrayList<Bid> bids, BidActionCallback onBidAction) {
            this.bids        = bids;
            this.onBidAction = onBidAction;
        }

        @Override
        public BidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_jodi_bid, parent, false);
            return new BidViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BidViewHolder holder, int position) {
            Bid bid = bids.get(position);
            holder.jodiText  .setText(bid.jodi);
            holder.pointsText.setText("\u20B9" + bid.points);

            // The listener is rebound on every bind because holders are recycled. Each binding
            // captures the bid shown at that moment.
            holder.deleteButton.setOnClickListener(v ->
                    onBidAction.invoke(bid.jodi)
            );
        }

        @Override public int getItemCount() { return bids.size(); }

        public final class BidViewHolder extends RecyclerView.ViewHolder {

            public final TextView  jodiText;
            public final TextView  pointsText;
            public final ImageView deleteButton;

            /**
             * The ids must exist in item_jodi_bid, otherwise these fields are null and binding
             * fails.
             */
            public BidViewHolder(View itemView) {
                super(itemView);
                jodiText     = itemView.findViewById(R.id.tvJodi);
                pointsText   = itemView.findViewById(R.id.tvPoints);
                deleteButton = itemView.findViewById(R.id.btnDelete);
            }
        }
    }
}
