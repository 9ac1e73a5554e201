/*
 * Click handler for a bulk single-digit betting screen: code 0 selects the Open session, and any
 * other code turns the selected digits into bids. The add path checks the session, a non-empty
 * digit selection and a positive whole number of points. It then appends one bid per digit to the
 * activity's bid list, notifies the adapter, shows a count, and resets the digits, totals and
 * points field. A failed check shows a message and leaves the state untouched.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.qualatix.R;
import com.qualatix.ui.SingleDigitBulkActivity;

import java.util.LinkedHashSet;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class BulkActivityClickListener implements View.OnClickListener {

    public final int action;
    public final SingleDigitBulkActivity activity;

    public BulkActivityClickListener(SingleDigitBulkActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SingleDigitBulkActivity singleDigitBulkActivity = this.activity;
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(singleDigitBulkActivity, "this$0");
                // When the Open session is unavailable, the selected session stays as it was and a
                // message containing openTime is shown.
                if (!singleDigitBulkActivity.openSessionAvailable) {
                    String string = singleDigitBulkActivity.getString(R.string.session_open_closed_fmt, singleDigitBulkActivity.openTime);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.sessi\u2026pen_closed_fmt, openTime)");
                    singleDigitBulkActivity.showMessage(string);
                    return;
                } else {
                    singleDigitBulkActivity.selectedSession = "Open";
                    // The session is assigned before applySession and refreshSessionButtons run,
                    // so both see Open.
                    singleDigitBulkActivity.applySession();
                    singleDigitBulkActivity.refreshSessionButtons();
                    return;
                }
            default:
                Intrinsics.checkNotNullParameter(singleDigitBulkActivity, "this$0");
                // A disallowed session falls through to the final return without adding bids or
                // showing any message from this method.
                if (singleDigitBulkActivity.isSessionAllowed(singleDigitBulkActivity.selectedSession)) {
                    LinkedHashSet<Integer> selectedDigits = singleDigitBulkActivity.selectedDigits;
                    if (selectedDigits.isEmpty()) {
                        String string2 = singleDigitBulkActivity.getString(R.string.bet_please_select_digit);
                        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.bet_please_select_digit)");
                        singleDigitBulkActivity.showMessage(string2);
                        return;
                    }
                    EditText editText = singleDigitBulkActivity.etPoints;
                    if (editText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("etPoints");
                        throw null;
                    }
                    String pointsText = ViewText.textOf(editText);
                    // Points must be non-empty, parse as an int and be above zero: "25" passes,
                    // while "", "0" and "-3" all lead to the invalid-points message below.
                    if (!(pointsText.length() == 0) && NumberParser.toIntOrNull(pointsText) != null && Integer.parseInt(pointsText) > 0) {
                        int points = Integer.parseInt(pointsText);
                        int bidsAdded = 0;
                        // Bids follow the digits' selection order from the LinkedHashSet.
                        // bidsAdded counts them for the toast.
                        for (Integer number : CollectionsKt.toList(selectedDigits)) {
                            bidsAdded++;
                            // The id is the current time in milliseconds joined to the digit, for
                            // example <millis>_7, so digits added in the same millisecond stay
                            // distinct through the suffix.
                            String bidId = System.currentTimeMillis() + "_" + number.intValue();
                            String digit = String.valueOf(number.intValue());
                            String sessionLabel = singleDigitBulkActivity.selectedSession;
                            // Each bid stores the session both as shown and lowercased with
                            // Locale.ROOT, so "Open" becomes "open" whatever the device locale.
                            String session = sessionLabel.toLowerCase(Locale.ROOT);
                            Intrinsics.checkNotNullExpressionValue(session, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                            singleDigitBulkActivity.bids.add(new SingleDigitBulkBid(bidId, digit, points, sessionLabel, session));
                        }
                        RecyclerView.Adapter<?> adapter = singleDigitBulkActivity.bidsAdapter;
                        if (adapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("bidsAdapter");
                            throw null;
                        }
                        // notifyDataSetChanged redraws the whole list, because several bids may
                        // have been appended at once.
                        adapter.notifyDataSetChanged();
                        String string4 = singleDigitBulkActivity.getString(R.string.bet_toast_bids_added_fmt, Integer.valueOf(bidsAdded));
                        Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.bet_t\u2026dded_fmt, totalBidsAdded)");
                        singleDigitBulkActivity.showMessage(string4);
                        // The selection is cleared only after the bids are built and the toast has
                        // its count.
                        selectedDigits.clear();
                        singleDigitBulkActivity.refreshDigits();
                        singleDigitBulkActivity.refreshBids();
                        singleDigitBulkActivity.refreshTotal();
                        EditText editText2 = singleDigitBulkActivity.etPoints;
                        if (editText2 != null) {
                            // The field is emptied for the next entry, and refreshPointsInput then
                            // updates whatever depends on its contents.
                            editText2.getText().clear();
                            singleDigitBulkActivity.refreshPointsInput();
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("etPoints");
                            throw null;
                        }
                    }
                    String string5 = singleDigitBulkActivity.getString(R.string.bet_please_enter_valid_points);
                    Intrinsics.checkNotNullExpressionValue(string5, "getString(R.string.bet_please_enter_valid_points)");
                    singleDigitBulkActivity.showMessage(string5);
                    return;
                }
                return;
        }
    }
}
