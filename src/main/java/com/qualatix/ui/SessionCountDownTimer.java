/*
 * Counts down one session's remaining time in one-second ticks and writes it as hh:mm:ss to the
 * activity's timer text. When the time runs out it updates the activity's shared session flags. An
 * ended Open session hands over to Close and restarts the countdown if Close is still available;
 * otherwise the activity finishes.
 */
package com.qualatix.ui;

import android.os.CountDownTimer;

import com.qualatix.R;
import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Ref;


public final class SessionCountDownTimer extends CountDownTimer {
    public final MotorActivity activity;
    public SessionCountDownTimer(Ref.LongRef remaining, MotorActivity activity) {
        super(remaining.element, 1000); this.activity = activity;
    }
    @Override public void onTick(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;
        // For example, 3,725,000 ms gives 3725 seconds, which splits into h=1, m=2, s=5 and
        // displays as 01:02:05.
        long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        activity.tvTimer.setText(String.format("%02d:%02d:%02d", h, m, s));
        // The text turns to the error color once under 300 seconds remain.
        activity.tvTimer.setTextColor(seconds < 300 ? ContextCompat.getColor(activity, R.color.error) : ContextCompat.getColor(activity, R.color.primary));
    }
    @Override public void onFinish() {
        activity.tvTimer.setText("00:00:00");
        activity.tvTimer.setTextColor(ContextCompat.getColor(activity, R.color.error));
        if ("Open".equals(activity.sessionMode)) {
            activity.openAvailable = false;
            if (activity.closeAvailable) {
                activity.sessionMode = "Close";
                activity.updateSessionButtons();
                // Runs after sessionMode becomes Close, so the new countdown targets the close
                // time.
                activity.startTimer();
                activity.showToast(activity.getString(R.string.session_open_switched));
            } else {
                activity.showToast(activity.getString(R.string.market_fully_closed));
                activity.finish();
            }
        } else {
            activity.closeAvailable = false;
            activity.showToast(activity.getString(R.string.market_close_session_closed));
            activity.finish();
        }
    }
}
