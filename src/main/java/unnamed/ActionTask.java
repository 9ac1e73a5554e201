package unnamed;

import com.qualatix.ui.AddFundsActivity;

/**
 * A posted action picked by action: 7 unlocks the Add Funds bottom navigation once the wallet
 * item has been re-selected after opening chat.
 */
public final class ActionTask implements Runnable {

    public final AddFundsActivity activity;
    public final int action;

    public ActionTask(AddFundsActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
        // Any other action value does nothing.
        if (this.action == 7) {
            // This writes an activity field, so the task is meant to run where the activity is
            // used, the main thread.
            this.activity.navigationLocked = false;
        }
    }
}
