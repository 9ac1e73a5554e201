/*
 * Drives the Jodi Bulk screen's timer view from a CountDownTimer. onTick writes the remaining time
 * as HH:MM:SS, and onFinish shows zeros in the error colour and disables the add button and both
 * inputs.
 */
package unnamed;

import android.os.CountDownTimer;

import com.qualatix.R;
import com.qualatix.ui.JodiBulkActivity;
import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Ref;

/**
 * Jodi Bulk countdown to the open time; when it ends, adding jodis and points is no longer possible.
 */
public final class OpenTimeCountDownTimer extends CountDownTimer {
    public final JodiBulkActivity activity;
    public OpenTimeCountDownTimer(Ref.LongRef remaining, JodiBulkActivity activity) {
        // The starting length is read once from the shared LongRef, so changing the ref later does
        // not affect a timer that is already built; the timer ticks every 1000 ms.
        super(remaining.element, 1000); this.activity = activity;
    }
    @Override public void onTick(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;
        // Whole seconds are split into hours, minutes and seconds, and hours are not capped at 24.
        // For example, 3725000 ms is 3725 s, which shows 01:02:05.
        activity.timerView.setText(String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60));
    }
    @Override public void onFinish() {
        activity.timerView.setText("00:00:00");
        activity.timerView.setTextColor(ContextCompat.getColor(activity, R.color.error));
        activity.addJodiButton.setEnabled(false);
        activity.jodiInput.setEnabled(false);
        activity.pointsInput.setEnabled(false);
    }
}
