/*
 * Re-enables submission and reports a bulk bid outcome: an error also shows how many bids
 * succeeded first, while full success confirms the count and closes the screen.
 */
package unnamed

import com.qualatix.R
import com.qualatix.ui.JodiBulkActivity

internal fun JodiBulkActivity.submitBidsResultUi(errorMessage: String?, successCount: Int) {
    submitButton.isEnabled = true
    submitButton.text = getString(R.string.bet_submit_bids)
    if (errorMessage != null) {
        if (successCount > 0) {
            ToastUtils.show(
                this,
                "$successCount bids placed. Error: $errorMessage"
            )
        } else {
            ToastUtils.show(this, errorMessage)
        }
    } else {
        showToast(getString(R.string.bet_placed_success_count, successCount))
        finish()
    }
}
