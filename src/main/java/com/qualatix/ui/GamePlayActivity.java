/*
 * Shows the list of bet-type cards for one game, using the game details passed in the launching
 * intent. onCreate copies those extras into public fields and looks up the header and card views,
 * mostly by resource name. It then gives each visible card its starting pose, wires click
 * listeners, and dims or hides cards and rows according to the closeSessionOnly, isStarline and
 * isGaliDisawar flags. refreshHeader, isBetClosed, getGameCards and the two screen launchers all
 * read those same fields, so the fields must be filled before any of them runs. The launchers pass
 * the game details on as extras to the next screen.
 */
package com.qualatix.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.qualatix.R;

import java.util.List;

import androidx.appcompat.app.ActionBar;
import unnamed.BaseActivity;
import unnamed.StringUtils;
import unnamed.ViewFinder;
import unnamed.TypeClickListener;
import unnamed.BulkClickListener;
import unnamed.PannaClickListener;
import unnamed.StartupRunnable;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class GamePlayActivity extends BaseActivity {

    /**
     * Filled once in onCreate from the launching intent. refreshHeader displays them, and
     * openGameScreen and openSingleDigit forward them as extras.
     */
    public int gameId;
    public String gameName = "";
    public String openTime = "";
    public String closeTime = "";
    /**
     * When true, onCreate dims some cards and isBetClosed reports the Jodi-style types as closed,
     * except in gali mode.
     */
    public boolean closeSessionOnly;
    /**
     * These two flags choose which cards getGameCards returns and which layout rows onCreate
     * hides. If both are true, the gali branch in getGameCards takes priority.
     */
    public boolean isStarline;
    public boolean isGaliDisawar;

    public Toolbar toolbar;
    public TextView tvToolbarTitle;
    public TextView tvToolbarTime;
    public TextView tvGameName;
    public TextView tvGameTime;

    public CardView btnSingleDigit, btnSingleDigitBulk;
    public CardView btnJodi, btnJodiBulk;
    public CardView btnSinglePanna, btnSinglePannaBulk;
    public CardView btnDoublePanna, btnDoublePannaBulk;
    public CardView btnTriplePanna, btnSPDPTP;
    public CardView btnSPMotor, btnDPMotor;
    public CardView btnHalfSangam, btnFullSangam;
    public CardView btnGroupJodi, btnGroupPana;

    @Override
    public final int getStatusBarColorRes() {
        return R.color.primary;
    }

    @Override
    public final boolean useLightStatusBar() {
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name at runtime. getIdentifier returns 0 when no resource has
        // that name.
        setContentView(getResources().getIdentifier("activity_game_play", "layout", getPackageName()));

        // A missing game_id becomes 0 and a missing name becomes "Game". Missing times become
        // empty strings, so refreshHeader and the launchers never receive null for these fields.
        gameId = getIntent().getIntExtra("game_id", 0);
        gameName = getIntent().getStringExtra("game_name");
        if (gameName == null) gameName = "Game";
        
        openTime = getIntent().getStringExtra("open_time");
        if (openTime == null) openTime = "";
        
        closeTime = getIntent().getStringExtra("close_time");
        if (closeTime == null) closeTime = "";
        
        closeSessionOnly = getIntent().getBooleanExtra("close_session_only", false);
        isStarline = getIntent().getBooleanExtra("is_starline", false);
        isGaliDisawar = getIntent().getBooleanExtra("is_gali_disawar", false);

        // Each named view is cast to the type its field expects. A view of a different type in the
        // layout would throw ClassCastException here.
        toolbar = (Toolbar) ViewFinder.findViewByName(this, getResources(), "toolbar", "id",
                "findViewById(resources.g\u2026bar\", \"id\", packageName))");
        // These two use R.id directly. refreshHeader guards only tvToolbarTitle against null
        // before using the other header views.
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTime = findViewById(R.id.tvToolbarTime);
        tvGameName = (TextView) ViewFinder.findViewByName(this, getResources(), "tvGameName", "id",
                "findViewById(resources.g\u2026ame\", \"id\", packageName))");
        tvGameTime = (TextView) ViewFinder.findViewByName(this, getResources(), "tvGameTime", "id",
                "findViewById(resources.g\u2026ime\", \"id\", packageName))");
        
        
        LinearLayout gameTypesContainer = (LinearLayout) ViewFinder.findViewByName(this, getResources(), "gameTypesContainer", "id",
                "findViewById(resources.g\u2026ner\", \"id\", packageName))");

        btnSingleDigit = (CardView) ViewFinder.findViewByName(this, getResources(), "btnSingleDigit", "id",
                "findViewById(resources.g\u2026git\", \"id\", packageName))");
        btnSingleDigitBulk = (CardView) ViewFinder.findViewByName(this, getResources(), "btnSingleDigitBulk", "id",
                "findViewById(resources.g\u2026ulk\", \"id\", packageName))");
        btnJodi = (CardView) ViewFinder.findViewByName(this, getResources(), "btnJodi", "id",
                "findViewById(resources.g\u2026odi\", \"id\", packageName))");
        btnJodiBulk = (CardView) ViewFinder.findViewByName(this, getResources(), "btnJodiBulk", "id",
                "findViewById(resources.g\u2026ulk\", \"id\", packageName))");
        btnSinglePanna = (CardView) ViewFinder.findViewByName(this, getResources(), "btnSinglePanna", "id",
                "findViewById(resources.g\u2026nna\", \"id\", packageName))");
        btnSinglePannaBulk = (CardView) ViewFinder.findViewByName(this, getResources(), "btnSinglePannaBulk", "id",
                "findViewById(resources.g\u2026ulk\", \"id\", packageName))");
        btnDoublePanna = (CardView) ViewFinder.findViewByName(this, getResources(), "btnDoublePanna", "id",
                "findViewById(resources.g\u2026nna\", \"id\", packageName))");
        btnDoublePannaBulk = (CardView) ViewFinder.findViewByName(this, getResources(), "btnDoublePannaBulk", "id",
                "findViewById(resources.g\u2026ulk\", \"id\", packageName))");
        btnTriplePanna = (CardView) ViewFinder.findViewByName(this, getResources(), "btnTriplePanna", "id",
                "findViewById(resources.g\u2026nna\", \"id\", packageName))");
        btnSPDPTP = (CardView) ViewFinder.findViewByName(this, getResources(), "btnSPDPTP", "id",
                "findViewById(resources.g\u2026PTP\", \"id\", packageName))");
        btnSPMotor = (CardView) ViewFinder.findViewByName(this, getResources(), "btnSPMotor", "id",
                "findViewById(resources.g\u2026tor\", \"id\", packageName))");
        btnDPMotor = (CardView) ViewFinder.findViewByName(this, getResources(), "btnDPMotor", "id",
                "findViewById(resources.g\u2026tor\", \"id\", packageName))");
        btnHalfSangam = (CardView) ViewFinder.findViewByName(this, getResources(), "btnHalfSangam", "id",
                "findViewById(resources.g\u2026gam\", \"id\", packageName))");
        btnFullSangam = (CardView) ViewFinder.findViewByName(this, getResources(), "btnFullSangam", "id",
                "findViewById(resources.g\u2026gam\", \"id\", packageName))");
        btnGroupJodi = (CardView) ViewFinder.findViewByName(this, getResources(), "btnGroupJodi", "id",
                "findViewById(resources.g\u2026odi\", \"id\", packageName))");
        btnGroupPana = (CardView) ViewFinder.findViewByName(this, getResources(), "btnGroupPana", "id",
                "findViewById(resources.g\u2026ana\", \"id\", packageName))");

        
        // This needs the card lookups above, because every returned card is dereferenced. Only the
        // cards returned by getGameCards get the hidden, shrunk and lowered pose. For example, in
        // starline mode btnJodi keeps its default alpha and scale, but its row is hidden further
        // down.
        for (CardView c : getGameCards()) {
            c.setAlpha(0f);
            c.setScaleX(0.8f);
            c.setScaleY(0.8f);
            c.setTranslationY(50f);
        }
        

        // The toolbar must be installed as the action bar before getSupportActionBar is asked for it;
        // otherwise both lookups below may return null.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }

        // Runs after the fields and header views are set. onResume calls it again.
        refreshHeader();

        // Set Click Listeners
        btnSingleDigit.setOnClickListener(new TypeClickListener(this, 0));
        btnSingleDigitBulk.setOnClickListener(new BulkClickListener(this, 2));
        btnJodi.setOnClickListener(new PannaClickListener(this, 2));
        btnJodiBulk.setOnClickListener(new TypeClickListener(this, 3));
        btnSinglePanna.setOnClickListener(new BulkClickListener(this, 3));
        btnSinglePannaBulk.setOnClickListener(new PannaClickListener(this, 3));
        btnDoublePanna.setOnClickListener(new TypeClickListener(this, 4));
        btnDoublePannaBulk.setOnClickListener(new BulkClickListener(this, 4));
        btnTriplePanna.setOnClickListener(new PannaClickListener(this, 4));
        btnSPDPTP.setOnClickListener(new TypeClickListener(this, 5));
        btnSPMotor.setOnClickListener(new BulkClickListener(this, 0));
        btnDPMotor.setOnClickListener(new PannaClickListener(this, 0));
        btnHalfSangam.setOnClickListener(new TypeClickListener(this, 1));
        btnFullSangam.setOnClickListener(new BulkClickListener(this, 1));
        btnGroupJodi.setOnClickListener(new PannaClickListener(this, 1));
        btnGroupPana.setOnClickListener(new TypeClickListener(this, 2));

        // This runs after the loop above set alpha to 0, so these values replace that starting
        // alpha. For example, in normal close-only mode btnJodi goes from 0 to 0.4. Only alpha
        // changes; every listener stays attached.
        if (closeSessionOnly) {
            if (isGaliDisawar) {
                
                btnSingleDigit.setAlpha(0.4f);
                btnSingleDigitBulk.setAlpha(1.0f);
                btnJodi.setAlpha(1.0f);
                btnJodiBulk.setAlpha(1.0f);
            } else {
                
                btnJodi.setAlpha(0.4f);
                btnJodiBulk.setAlpha(0.4f);
                btnFullSangam.setAlpha(0.4f);
                btnGroupJodi.setAlpha(0.4f);
            }
        }

        // Hides the Jodi, Sangam and Group rows and their labels by view name. A name with no
        // matching id gives 0 and is skipped, as is an id with no view in this layout.
        if (isStarline) {
            
            List<String> sections = CollectionsKt.listOf(new String[]{"sectionJodiLabel", "rowJodi", "sectionSangamLabel", "rowSangam", "sectionGroupLabel", "rowGroup"});
            for (String name : sections) {
                int id = getResources().getIdentifier(name, "id", getPackageName());
                if (id != 0) {
                    View v = findViewById(id);
                    if (v != null) v.setVisibility(View.GONE);
                }
            }
        }

        // Gali mode keeps only the first four cards, which matches the four-card list from
        // getGameCards. It also keeps the Jodi rows but hides the Sangam and Group sections.
        if (isGaliDisawar) {
            
            List<CardView> hiddenCards = CollectionsKt.listOf(new CardView[]{btnSinglePanna, btnSinglePannaBulk,
                    btnDoublePanna, btnDoublePannaBulk, btnTriplePanna, btnSPDPTP, btnSPMotor, btnDPMotor,
                    btnHalfSangam, btnFullSangam, btnGroupJodi, btnGroupPana});
            for (CardView card : hiddenCards) {
                card.setVisibility(View.GONE);
            }

            
            List<String> sections = CollectionsKt.listOf(new String[]{"sectionSangamLabel", "rowSangam", "sectionGroupLabel", "rowGroup"});
            for (String name : sections) {
                int id = getResources().getIdentifier(name, "id", getPackageName());
                if (id != 0) {
                    View v = findViewById(id);
                    if (v != null) v.setVisibility(View.GONE);
                }
            }
            

            // Relabels the two single-digit cards. This relies on the child layout that
            // setCardLabels expects.
            setCardLabels(btnSingleDigit, getString(R.string.fp_gt_left_digit), getString(R.string.gali_card_left_sub));
            setCardLabels(btnSingleDigitBulk, getString(R.string.fp_gt_right_digit), getString(R.string.gali_card_right_sub));
            
        }

        
        // Posts the runnable once on the main thread, 100 ms after onCreate returns.
        new Handler(Looper.getMainLooper()).postDelayed(new StartupRunnable(this, 8), 100);
        
    }

    // Bits 4 and 8 of mask reset the matching force flag to false
    public static void openSingleDigit(GamePlayActivity activity, String gameType, boolean forceOpenSessionOnly, boolean forceCloseSessionOnly, int mask) {

        // The gtype extra is fixed at 1 here. Unlike openGameScreen, this launcher does not
        // forward is_starline or is_gali_disawar.
        Intent intent = new Intent(activity, SingleDigitActivity.class);
        intent.putExtra("game_id", activity.gameId);
        intent.putExtra("game_name", activity.gameName);
        intent.putExtra("game_type", gameType);
        intent.putExtra("gtype", 1);
        intent.putExtra("open_time", activity.openTime);
        intent.putExtra("close_time", activity.closeTime);
        intent.putExtra("close_session_only", activity.closeSessionOnly);
        // For example, with mask 4 and forceOpenSessionOnly true, the extra is false. With mask 0,
        // both force flags pass through unchanged.
        intent.putExtra("force_open_session_only", (mask & 4) != 0 ? false : forceOpenSessionOnly);
        intent.putExtra("force_close_session_only", (mask & 8) != 0 ? false : forceCloseSessionOnly);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Expects the card's first child to be a ViewGroup whose children at index 1 and 2 are the
     * title and subtitle TextViews. If a child is missing or is not a TextView, getChildAt gives
     * null or instanceof fails, and that label is left unchanged without an error.
     */
    public static void setCardLabels(CardView card, String title, String subtitle) {
        ViewGroup content = null;
        View firstChild = card.getChildAt(0);
        if (firstChild instanceof ViewGroup) {
            content = (ViewGroup) firstChild;
        }
        if (content == null) return;
        View titleChild = content.getChildAt(1);
        TextView titleView = (titleChild instanceof TextView) ? (TextView) titleChild : null;
        if (titleView != null) {
            titleView.setText(title);
        }
        View subtitleChild = content.getChildAt(2);
        TextView subtitleView = (subtitleChild instanceof TextView) ? (TextView) subtitleChild : null;
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
        }
    }

    /**
     * Forwards the same game fields as openSingleDigit, plus is_starline, with the caller's type
     * and gtype. is_gali_disawar is only added when true, so the extra is absent rather than false
     * for other games.
     */
    public final void openGameScreen(String gameType, int gtype, Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("game_id", gameId);
        intent.putExtra("game_name", gameName);
        intent.putExtra("game_type", gameType);
        intent.putExtra("gtype", gtype);
        intent.putExtra("open_time", openTime);
        intent.putExtra("close_time", closeTime);
        intent.putExtra("close_session_only", closeSessionOnly);
        intent.putExtra("is_starline", isStarline);
        if (isGaliDisawar) intent.putExtra("is_gali_disawar", true);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Returns early before any view is touched if tvToolbarTitle was not found. tvGameName,
     * tvToolbarTime and tvGameTime are not checked.
     */
    public final void refreshHeader() {
        if (tvToolbarTitle == null) return;
        tvToolbarTitle.setText(gameName);
        tvGameName.setText(gameName);

        // Builds the shown range from whichever times are present. For example, openTime "10:00"
        // and closeTime "11:00" give "10:00 - 11:00". If isBlank reports closeTime blank, the
        // range is just "10:00".
        boolean hasOpen = !StringUtils.isBlank(openTime);
        boolean hasClose = !StringUtils.isBlank(closeTime);
        String timeRange = "";
        if (hasOpen && hasClose) {
            timeRange = openTime + " - " + closeTime;
        } else if (hasOpen) {
            timeRange = openTime;
        } else if (hasClose) {
            timeRange = closeTime;
        }

        boolean timeAvailable = timeRange.length() > 0;
        if (timeAvailable) {
            tvToolbarTime.setText(timeRange);
            tvToolbarTime.setVisibility(View.VISIBLE);
            tvGameTime.setText(timeRange);
        } else {
            tvToolbarTime.setVisibility(View.GONE);
            tvGameTime.setText("");
        }
    }

    public final void showClosedMessage(String type) {
        // The message is built by string concatenation, so it is not taken from a string resource.
        Toast.makeText(this, type + " is closed for " + gameName, Toast.LENGTH_SHORT).show();
    }

    public final boolean isBetClosed(String type) {
        // In gali mode Jodi and Jodi Bulk are never closed, even when closeSessionOnly is set.
        // Matching is exact and case-sensitive, for example "jodi" is not in the list.
        if (isGaliDisawar && (Intrinsics.areEqual(type, "Jodi") || Intrinsics.areEqual(type, "Jodi Bulk"))) return false;
        List<String> list = CollectionsKt.listOf(new String[]{"Jodi", "Jodi Bulk", "Full Sangam", "Group Jodi"});
        // For example, closeSessionOnly true with "Full Sangam" returns true, and with "Single
        // Digit" returns false. When closeSessionOnly is false the result is always false.
        return closeSessionOnly && list.contains(type);
    }

    /**
     * Builds a new list on every call from the current flags and card fields. The gali case
     * returns 4 cards, starline 10, and the default case all 16. The card fields must already be
     * assigned, otherwise the list holds nulls.
     */
    public final List<CardView> getGameCards() {
        if (isGaliDisawar) {
            return CollectionsKt.listOf(new CardView[]{btnSingleDigit, btnSingleDigitBulk, btnJodi, btnJodiBulk});
        }
        // The list must be mutable here because the starline checks add groups to it
        // conditionally.
        List<CardView> cards = CollectionsKt.mutableListOf(new CardView[]{btnSingleDigit, btnSingleDigitBulk});
        if (!isStarline) {
            cards.addAll(CollectionsKt.listOf(new CardView[]{btnJodi, btnJodiBulk}));
        }
        cards.addAll(CollectionsKt.listOf(new CardView[]{btnSinglePanna, btnSinglePannaBulk, btnDoublePanna, btnDoublePannaBulk, btnTriplePanna, btnSPDPTP, btnSPMotor, btnDPMotor}));
        if (!isStarline) {
            cards.addAll(CollectionsKt.listOf(new CardView[]{btnHalfSangam, btnFullSangam, btnGroupJodi, btnGroupPana}));
        }
        return cards;
    }

    
    public final void playPressAnimation(View view) {
        // Each animator starts from a fixed scale of 1.0, not from the view's current scale. A
        // press during a running animation therefore jumps the view back to full size first.
        ObjectAnimator sx1 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.95f);
        ObjectAnimator sy1 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.95f);
        ObjectAnimator sx2 = ObjectAnimator.ofFloat(view, "scaleX", 0.95f, 1.0f);
        ObjectAnimator sy2 = ObjectAnimator.ofFloat(view, "scaleY", 0.95f, 1.0f);

        sx1.setDuration(100);
        sy1.setDuration(100);
        sx2.setDuration(100);
        sy2.setDuration(100);

        // Only the release phase overshoots, with tension 2, so the card springs slightly past
        // full size before settling. The whole press takes about 200 ms.
        sx2.setInterpolator(new OvershootInterpolator(2f));
        sy2.setInterpolator(new OvershootInterpolator(2f));

        AnimatorSet down = new AnimatorSet();
        down.playTogether(sx1, sy1);

        AnimatorSet up = new AnimatorSet();
        up.playTogether(sx2, sy2);

        AnimatorSet full = new AnimatorSet();
        // Plays the shrink set to completion before the release set starts.
        full.playSequentially(down, up);
        full.start();
    }
    

    @Override
    public final void onResume() {
        super.onResume();
        // Re-reads the current fields when returning from a child screen. The fields are public,
        // so they may have changed since onCreate.
        refreshHeader();
    }

    @Override
    public final void onBackPressed() {
        // Back only finishes this screen and does not apply the fade transition used when opening
        // child screens.
        finish();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like back and closes this screen, instead of rebuilding a parent
        // from the manifest. Returning true marks the navigation as handled.
        finish();
        return true;
    }

}
