/*
 * Runnable that performs one of three deferred actions chosen by an integer code, casting the
 * stored target and argument to the types that action needs. Code 0 hands a Typeface to a font
 * callback, code 1 finishes a job, and any other code scrolls a signup screen to a focused view.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ScrollView;

import androidx.core.content.res.ResourcesCompat;
import com.qualatix.ui.SignupActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ActionRunnable implements Runnable {

    public final int action;

    public final Object target;
    public final Object argument;

    public ActionRunnable(Object target, int action, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                ((ResourcesCompat.FontCallback) target).onFontRetrieved((Typeface) argument);
                return;
            case 1:
                JobService service = (JobService) target;
                JobParameters jobParams = (JobParameters) argument;
                // Passing false tells the job scheduler that the finished job does not need to be
                // rescheduled.
                service.jobFinished(jobParams, false);
                return;
            default:
                SignupActivity activity = (SignupActivity) target;
                View focusedView = (View) argument;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ScrollView scrollView = activity.signupScroll;
                if (scrollView != null) {
                    Intrinsics.checkNotNullExpressionValue(focusedView, "focused");
                    activity.scrollToView(scrollView, focusedView);
                    return;
                } else {
                    // This branch runs when signupScroll was never set;
                    // throwUninitializedPropertyAccessException throws, so the throw after it is
                    // never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("signupScroll");
                    throw null;
                }
        }
    }
}
