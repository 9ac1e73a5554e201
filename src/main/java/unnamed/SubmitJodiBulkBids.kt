/*
 * Checks the wallet balance, then places one open-session bid per jodi in sequence, stopping at
 * the first rejected bid. Each outcome goes to a UI helper on the main thread: a balance
 * shortfall, a final success or error tally, or a thrown exception.
 */
package unnamed

import com.qualatix.ui.JodiBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun JodiBulkActivity.submitBids(
    mobile: String,
    totalCost: Int,
    bidAmount: Int
) {
    var successCount = 0
    var errorMessage: String? = null
    try {
        val api = ApiClient.service()
        val balanceResponse = api.fetchBalance(mapOf("mobile" to mobile))
        // A failed or invalid balance response leaves the balance at 0.0, so any positive total
        // cost is refused.
        var balance = 0.0
        if (balanceResponse.isSuccess() && balanceResponse.data?.isValid() == true) {
            balance = balanceResponse.data?.info?.balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0
        }
        if (balance < totalCost) {
            withContext(Dispatchers.Main) { submitBalanceFailureUi(balance) }
            return
        }
        for (jodi in jodis) {
            val params = linkedMapOf(
                "mobile" to mobile,
                "game_name" to gameName,
                "game_type" to gameTypeCode.toString(),
                "amount" to bidAmount.toDouble(),
                "session" to "open",
                "open_digit" to jodi
            )
            // The service is looked up again for every bid
            val response = ApiClient.service().placeBid(params)
            val (success, message) = JodiBulkActivity.parseSubmitResponse(this, response)
            if (success) {
                successCount++
            } else {
                errorMessage = message ?: "Failed to place bid"
                // successCount still holds the bids accepted before this one, and no later jodis
                // are attempted.
                break
            }
        }
        withContext(Dispatchers.Main) { submitBidsResultUi(errorMessage, successCount) }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { submitErrorUi(e) }
    }
}
