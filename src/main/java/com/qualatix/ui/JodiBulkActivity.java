/*
 * Shows a two-digit jodi bet form: jodis typed one at a time are normalised, checked and appended
 * to a shared list, and a single points value applies to every entry. onCreate reads the intent
 * extras, binds the views, starts a background balance fetch and attaches listeners and text
 * watchers. It then parses the open time into a countdown. The activity and JodiAdapter share one
 * ArrayList, so addJodi mutates it, notifies the adapter and then calls updateSummary, which
 * recomputes visibility and totals from the list size and the points field.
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
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.BaseActivity;
import unnamed.DeleteBidListener;
import unnamed.DateTimeFormats;
import kotlinx.coroutines.Dispatchers;
import unnamed.JodiBulkClickListener;
import unnamed.FetchJodiBulkBalance;
import unnamed.ApiResponse;
import unnamed.JodiInputWatcher;
import unnamed.PointsInputWatcher;
import kotlin.jvm.internal.Intrinsics;
import unnamed.RemoveJodiListener;
import unnamed.OpenTimeCountDownTimer;
import unnamed.NumberParser;
import unnamed.BackClickListener;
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
import kotlin.jvm.internal.Ref;

/**
 * Activity for "Jodi Bulk" — two-digit jodi bets. Jodis (00–99) are typed in
 * and added one at a time to a grid list, and a single points value applies
 * to every jodi in the list.
 *
 *   • Header         — game name / type from the intent extras, today's date
 *                      and a live hh:mm:ss countdown to the game's open time.
 *   • Jodi input     — an "ADD" button appends the entry to the jodi grid;
 *                      each entry can be removed individually via its ✕ button.
 *   • POINTS         — the same points value applies to every entry in the
 *                      list.
 *   • Totals         — live count of collected jodis, and total points =
 *                      jodi count × points, shown in red when it exceeds the
 *                      wallet balance.
 */
public final class JodiBulkActivity extends BaseActivity {

    /**
     * Created in onCreate; its mobile number, trimmed, is what the balance fetch is launched with.
     */
    public PrefManager prefManager;
    /**
     * Holds the running countdown so onCreate can cancel an earlier one and onDestroy can stop it.
     */
    public CountDownTimer countDownTimer;
    public ImageView backButton;
    public TextView gameNameView, gameTypeView, timerView, dateView, jodiCountView;
    public EditText jodiInput, pointsInput;
    public Button addJodiButton, submitButton;
    public RecyclerView jodisRecycler;
    public TextView emptyView, clearAllView, totalPreviewView, balanceView, totalJodisView, totalPointsView;

    /**
     * The adapter stores this same reference, so adding to it here and notifying the adapter is
     * enough for the grid to show the new chip.
     */
    public final ArrayList<String> jodis = new ArrayList<>();
    public JodiAdapter jodiAdapter;
    /**
     * Starts at 0.0, so until it changes, any positive total in updateSummary counts as over the
     * balance.
     */
    public double balance = 0.0;
    public String gameName = "", gameType = "", openTime = "";
    public int gameTypeCode = 2;

    /** Reads the success flag and message from an API response. */
    public static final Pair<Boolean, String> parseSubmitResponse(JodiBulkActivity activity, ApiResponse response) {
        if (!response.isSuccessful()) {
            return new Pair<>(Boolean.FALSE, "Failed: " + response.rawResponse.message);
        }
        Object body = response.body;
        Map<?, ?> map = body instanceof Map ? (Map<?, ?>) body : null;
        Object success = map != null ? map.get("success") : null;
        boolean ok = success instanceof Boolean ? (Boolean) success : true;
        Object message = map != null ? map.get("message") : null;
        return new Pair<>(ok, message instanceof String ? (String) message : null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jodi_bulk);

        prefManager = new PrefManager(this);

        getIntent().getIntExtra("game_id", 0);
        // Missing extras fall back to fixed defaults, so the header and the time parsing always
        // get non-null strings.
        gameName = getIntent().getStringExtra("game_name");
        if (gameName == null) gameName = "KALYAN";
        gameType = getIntent().getStringExtra("game_type");
        if (gameType == null) gameType = "Jodi Bulk";
        gameTypeCode = getIntent().getIntExtra("gtype", 2);
        openTime = getIntent().getStringExtra("open_time");
        if (openTime == null) openTime = "";
        getIntent().getStringExtra("close_time");

        backButton = findViewById(R.id.btnBack);
        gameNameView = findViewById(R.id.tvGameName);
        gameTypeView = findViewById(R.id.tvGameType);
        timerView = findViewById(R.id.tvTimer);
        dateView = findViewById(R.id.tvDate);
        jodiInput = findViewById(R.id.etJodi);
        addJodiButton = findViewById(R.id.btnAddJodi);
        jodisRecycler = findViewById(R.id.rvJodis);
        emptyView = findViewById(R.id.tvEmptyJodis);
        jodiCountView = findViewById(R.id.tvJodiCount);
        clearAllView = findViewById(R.id.btnClearAll);
        pointsInput = findViewById(R.id.etPoints);
        totalPreviewView = findViewById(R.id.tvTotalPreview);
        balanceView = findViewById(R.id.tvBalance);
        totalJodisView = findViewById(R.id.tvTotalJodis);
        totalPointsView = findViewById(R.id.tvTotalPoints);
        submitButton = findViewById(R.id.btnSubmit);

        String mobile = prefManager.getMobile();
        if (mobile != null) {
            // The mobile is trimmed before use, and the balance fetch runs on the IO dispatcher so
            // the main thread is not blocked.
            String trimmedMobile = StringsKt.trim(mobile).toString();
            if (trimmedMobile != null) {
                CoroutineUtils.launch(
                        CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()),
                        null,
                        new FetchJodiBulkBalance(trimmedMobile, this, null),
                        3
                );
            }
        }

        gameNameView.setText(gameName + " - " + gameType);
        gameTypeView.setText(getString(R.string.bid_subtitle_jodi_bulk));

        // The date is formatted once, with the device locale, so it will not roll over while the
        // screen stays open.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        dateView.setText(sdf.format(new Date()));

        CoroutineUtils.setupInfoButton(JodiBulkActivity.this, R.id.btnInfoPoints, InfoKind.POINTS);
        CoroutineUtils.setupInfoButton(JodiBulkActivity.this, R.id.btnInfoJodi, InfoKind.JODI);

        // The adapter gets the activity's own list, not a copy, so both always agree on size and
        // order.
        jodiAdapter = new JodiAdapter(jodis, new RemoveJodiListener(this));
        jodisRecycler.setLayoutManager(new NonScrollingGridLayoutManager(this, 5));
        jodisRecycler.setAdapter(jodiAdapter);

        backButton.setOnClickListener(new JodiBulkClickListener(this, 0));
        addJodiButton.setOnClickListener(new BackClickListener(this, 6));
        clearAllView.setOnClickListener(new AddBidListener(this, 8));

        submitButton.setOnClickListener(new JodiBulkClickListener(this, 1));

        jodiInput.addTextChangedListener(new JodiInputWatcher(this));

        pointsInput.addTextChangedListener(new PointsInputWatcher(this));

        // Any earlier timer is cancelled first so two timers never write to timerView at once.
        if (countDownTimer != null) countDownTimer.cancel();
        LocalTime now = LocalTime.now();
        LocalTime endTime = null;
        // Try each supported time format until the open time parses.
        try {
            // The time is trimmed and uppercased with an English locale, so "10:15 am" becomes
            // "10:15 AM" before it is matched against the formatters.
            String cleanOpenTime = StringsKt.trim(openTime).toString().toUpperCase(Locale.ENGLISH);
            DateTimeFormatter[] formatters = {
                    DateTimeFormats.timeFormatter(Locale.ENGLISH),
                    TimePatternFormats.timeFormatter(Locale.ENGLISH),
                    TimeOnlyFormats.timeFormatter(Locale.ENGLISH),
                    DateTimeFormats.fallbackTimeFormatter(Locale.ENGLISH)
            };
            // The formatters are tried in array order and the first one that parses wins, so
            // reordering them can change the result for ambiguous inputs; if none parses, endTime
            // stays null.
            for (DateTimeFormatter fmt : formatters) {
                try {
                    endTime = LocalTime.parse(cleanOpenTime, fmt);
                    break;
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}

        Ref.LongRef remaining = new Ref.LongRef();
        if (endTime != null && now.isBefore(endTime)) {
            // At 09:00:00 with an open time of 10:15:30, the gap is 4530 seconds, stored as
            // 4,530,000 ms. getSeconds truncates, so less than one second left gives 0 and the
            // game counts as closed.
            long seconds = java.time.Duration.between(now, endTime).getSeconds();
            if (seconds > 0) remaining.element = seconds * 1000;
        }

        // An unparseable open time, or one already passed, shows a zeroed timer in the error
        // colour instead of starting a countdown.
        if (remaining.element > 0) {
            countDownTimer = new OpenTimeCountDownTimer(remaining, this).start();
        } else {
            timerView.setText("00:00:00");
            timerView.setTextColor(ContextCompat.getColor(this, R.color.error));
        }

        // Runs once at the end so the empty state and zero totals are shown before the user types
        // anything.
        updateSummary();
    }

    /**
     * Called after every change to the list; it derives everything from jodis.size() and the
     * current points text.
     */
    public final void updateSummary() {
        int jodiCount = jodis.size();

        // With no jodis the grid is hidden and the empty message is shown, and vice versa.
        if (jodiCount == 0) {
            emptyView.setVisibility(View.VISIBLE);
            jodisRecycler.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            jodisRecycler.setVisibility(View.VISIBLE);
        }

        jodiCountView.setText(getString(R.string.bid_jodi_count_fmt, jodiCount));
        totalJodisView.setText(String.valueOf(jodiCount));

        String pointsStr = pointsInput.getText().toString();
        // Text that does not parse, including an empty field, counts as 0 points.
        Integer parsedPoints = NumberParser.toIntOrNull(pointsStr);
        int points = parsedPoints != null ? parsedPoints : 0;
        // For example, 3 jodis at 20 points gives 60, which is shown in both the preview and the
        // total field.
        int totalPreview = jodiCount * points;
        totalPreviewView.setText(getString(R.string.bid_total_preview_fmt, jodiCount, points, totalPreview));

        int totalPoints = jodiCount * points;
        totalPointsView.setText("₹" + totalPoints);
        // The int total is compared with the double balance: above it, the fixed colour constant
        // is used, otherwise the theme's text colour.
        totalPointsView.setTextColor(totalPoints > balance ? -769226 : ResourceColors.getTextColor(getResources()));
    }

    public final void addJodi(String jodiStr) {
        Integer num = NumberParser.toIntOrNull(jodiStr);
        // Only 0 to 99 is accepted; "-5", "100" and non-numeric text give the range toast and
        // clear the field.
        if (num == null || num < 0 || num > 99) {
            showToast(getString(R.string.bet_toast_invalid_jodi_range));
            jodiInput.getText().clear();
            return;
        }
        // Zero-padding makes "7" and "007" both become "07", so the duplicate check below compares
        // normalised values.
        String formattedJodi = String.format("%02d", num);
        if (jodis.contains(formattedJodi)) {
            showToast(getString(R.string.bet_toast_jodi_exists_fmt, formattedJodi));
            jodiInput.getText().clear();
            return;
        }
        jodis.add(formattedJodi);
        // The new item is always last, so only that position is notified before the summary
        // refreshes visibility and totals.
        jodiAdapter.notifyItemInserted(jodis.size() - 1);
        jodiInput.getText().clear();
        updateSummary();
        showToast(getString(R.string.bet_toast_jodi_added_fmt, formattedJodi));
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep ticking against views of a destroyed activity.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public final void onBackPressed() {
        // Back simply closes the screen, discarding the collected jodis.
        finish();
    }

    // ─── Adapter ─────────────────────────────────────────────────────────────

    public final class JodiAdapter extends RecyclerView.Adapter<JodiAdapter.JodiChipViewHolder> {
        public final List<String> jodis;
        public final Function1<String, Unit> onRemove;

        public JodiAdapter(ArrayList<String> jodis, RemoveJodiListener onRemove) {
            this.jodis = jodis;
            this.onRemove = onRemove;
        }

        @Override
        public JodiChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jodi_chip, parent, false);
            return new JodiChipViewHolder(v);
        }

        @Override
        public void onBindViewHolder(JodiChipViewHolder holder, int position) {
            String jodi = jodis.get(position);
            holder.jodiNumberView.setText(jodi);
            // The listener is given the jodi string itself, not the bound position.
            holder.removeButton.setOnClickListener(new DeleteBidListener(this, jodi, 4));
        }

        @Override
        public int getItemCount() {
            return jodis.size();
        }

        /**
         * The checks throw right away if the chip layout lacks either id, rather than failing
         * later on a null view.
         */
        public final class JodiChipViewHolder extends RecyclerView.ViewHolder {
            public final TextView jodiNumberView;
            public final ImageView removeButton;

            public JodiChipViewHolder(View view) {
                super(view);

                View view2 = view.findViewById(R.id.tvJodiNumber);
                Intrinsics.checkNotNullExpressionValue(view2, "itemView.findViewById(R.id.tvJodiNumber)");
                jodiNumberView = (TextView) view2;

                View view3 = view.findViewById(R.id.btnRemove);
                Intrinsics.checkNotNullExpressionValue(view3, "itemView.findViewById(R.id.btnRemove)");
                removeButton = (ImageView) view3;
            }
        }
    }
}
