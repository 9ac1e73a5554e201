package unnamed

import com.qualatix.ui.MotorActivity

/** Motor bid deleted: the key is the row position. */
class RemoveBidCallback(private val activity: MotorActivity) : (String) -> Unit {
    override fun invoke(key: String) {
        // The key must be a valid row index; a non-number or an out-of-range value throws.
        val index = key.toInt()
        activity.bids.removeAt(index)
        activity.bidsAdapter.notifyItemRemoved(index)
        activity.updateBidsUi()
    }
}
