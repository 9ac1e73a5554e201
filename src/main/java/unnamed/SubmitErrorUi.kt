/*
 * Restores the submit button after an exception and shows the exception message in a toast.
 */
package unnamed

import com.qualatix.R
import com.qualatix.ui.JodiBulkActivity

internal fun JodiBulkActivity.submitErrorUi(e: Exception) {
    submitButton.isEnabled = true
    submitButton.text = getString(R.string.bet_submit_bids)
    ToastUtils.show(this, "Error: ${e.message}")
}
