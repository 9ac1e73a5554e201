/*
 * Re-enables the submit button, restores its label, and reports the available balance to two
 * decimals when funds fall short.
 */
package unnamed

import com.qualatix.R
import com.qualatix.ui.JodiBulkActivity

internal fun JodiBulkActivity.submitBalanceFailureUi(balance: Double) {
    submitButton.isEnabled = true
    submitButton.text = getString(R.string.bet_submit_bids)
    ToastUtils.show(this, "Insufficient balance. Available: \u20b9${String.format("%.2f", balance)}")
}
