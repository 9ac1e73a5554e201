package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.qualatix.R;
import com.qualatix.ui.SingleDigitBulkActivity;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

/**
 * action 0 handles the Open session button; any other value adds one bid per selected digit.
 */
public final class BulkActivityClickListener implements View.OnClickListener {

    public final int action;
    public final SingleDigitBulkActivity activity;

    public BulkActivityClickListener(SingleDigitBulkActivity singleDigitBulkActivity, int i) {
        this.action = i;
        this.activity = singleDigitBulkActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        SingleDigitBulkActivity singleDigitBulkActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = SingleDigitBulkActivity.clinitTrigger;
                Intrinsics.checkNotNullParameter(singleDigitBulkActivity, "this$0");
                // When the open session is unavailable, only a message with openTime is shown and
                // selectedSession is left unchanged.
                if (!singleDigitBulkActivity.openSessionAvailable) {
                    String string = singleDigitBulkActivity.getString(R.string.session_open_closed_fmt, singleDigitBulkActivity.openTime);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.sessi\u2026pen_closed_fmt, openTime)");
                    singleDigitBulkActivity.showMessage(string);
                    return;
                } else {
                    singleDigitBulkActivity.selectedSession = "Open";
                    singleDigitBulkActivity.applySession();
                    singleDigitBulkActivity.refreshSessionButtons();
                    return;
                }
            default:
                int i3 = SingleDigitBulkActivity.clinitTrigger;
                Intrinsics.checkNotNullParameter(singleDigitBulkActivity, "this$0");
                // A session that is not allowed makes the click do nothing further here.
                if (singleDigitBulkActivity.isSessionAllowed(singleDigitBulkActivity.selectedSession)) {
                    LinkedHashSet linkedHashSet = singleDigitBulkActivity.selectedDigits;
                    if (linkedHashSet.isEmpty()) {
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
                    String strB = ViewText.textOf(editText);
                    // Points must be non-empty, parse as an int, and be above zero. The
                    // toIntOrNull check keeps parseInt from throwing, so "abc", "0" and "-5" all
                    // reach the error message below.
                    if (!(strB.length() == 0) && NumberParser.toIntOrNull(strB) != null && Integer.parseInt(strB) > 0) {
                        int i4 = Integer.parseInt(strB);
                        int i5 = 0;
                        // Bids follow the digits' selection order from the LinkedHashSet. i5
                        // counts them for the toast.
                        for (Number number : (List<Number>) CollectionsKt.toList(linkedHashSet)) {
                            i5++;
                            // Id is current millis, underscore, then the digit, such as "123_7".
                            // Digits in the set are unique, so ids from one click differ even
                            // within the same millisecond.
                            String str = ((Object) System.currentTimeMillis()) + "_" + number.intValue();
                            String string3 = String.valueOf(number.intValue());
                            String str2 = singleDigitBulkActivity.selectedSession;
                            // Locale.ROOT keeps lowercasing the same whatever the device locale
                            // is.
                            String lowerCase = str2.toLowerCase(Locale.ROOT);
                            Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                            singleDigitBulkActivity.bids.add(new SingleDigitBulkBid(str, string3, i4, str2, lowerCase));
                        }
                        RecyclerView.Adapter<?> adapter = singleDigitBulkActivity.bidsAdapter;
                        if (adapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("bidsAdapter");
                            throw null;
                        }
                        adapter.notifyDataSetChanged();
                        String string4 = singleDigitBulkActivity.getString(R.string.bet_toast_bids_added_fmt, Integer.valueOf(i5));
                        Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.bet_t\u2026dded_fmt, totalBidsAdded)");
                        singleDigitBulkActivity.showMessage(string4);
                        // The selection is cleared before the refreshes so the digit grid shows
                        // nothing selected. The points field is emptied last.
                        linkedHashSet.clear();
                        singleDigitBulkActivity.refreshDigits();
                        singleDigitBulkActivity.refreshBids();
                        singleDigitBulkActivity.refreshTotal();
                        EditText editText2 = singleDigitBulkActivity.etPoints;
                        if (editText2 != null) {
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
