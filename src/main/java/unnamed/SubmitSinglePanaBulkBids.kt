/*
 * Checks the wallet balance against the total, then places one bid per number in order and stops
 * at the first failure. Network calls run on the calling dispatcher, while every UI change runs
 * inside withContext(Dispatchers.Main). Every exit path, including exceptions, re-enables the
 * submit button and restores its label.
 */
package unnamed

import com.qualatix.R
import com.qualatix.ui.SinglePanaBulkActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

internal suspend fun submitBids(activity: SinglePanaBulkActivity, userMobile: String, totalAmount: Int, bidAmount: Int) {
        try {
            val balanceRequest = mapOf("mobile" to userMobile)
            val balanceResponse = ApiClient.api().fetchBalance(balanceRequest)
            // The balance stays 0.0 if the call fails, the body lacks a balance or the amount
            // won't parse, so any positive total is then refused.
            var currentBalance = 0.0

            if (balanceResponse.isSuccess()) {
                val body = balanceResponse.getData()

                if (body != null && body.hasBalance()) {
                    // Commas are stripped so that "1,250.50" parses as 1250.5.
                    val balanceStr = body.getBalanceInfo()?.getAmount()?.replace(",", "")
                    currentBalance = balanceStr?.toDoubleOrNull() ?: 0.0
                }
            }

            // The whole total is checked before any bid is sent, so a short balance places
            // nothing.
            if (currentBalance < totalAmount) {
                withContext(Dispatchers.Main) {
                    activity.btnSubmit.isEnabled = true
                    activity.btnSubmit.setText(activity.getString(R.string.bet_submit_bids))
                    ToastUtils.show(activity, "Insufficient balance. Available: ₹" + String.format("%.2f", currentBalance))
                }
                return
            }

            var successCount = 0
            var errorMsg: String? = null

            for (panaNum in activity.numbers) {
                val requestData = mutableMapOf<String, Any>()
                requestData["mobile"] = userMobile
                requestData["game_name"] = activity.gameName
                requestData["game_type"] = activity.gameType.toString()
                requestData["amount"] = bidAmount.toDouble()
                // Locale.ROOT keeps the lowercasing the same on every device locale.
                requestData["session"] = activity.session.lowercase(Locale.ROOT)

                // The match is case-sensitive, and any session without "Open" sends the number as
                // close_panna.
                if (activity.session.contains("Open")) {
                    requestData["open_panna"] = panaNum
                } else {
                    requestData["close_panna"] = panaNum
                }

                // Each request finishes before the next one starts, so bids go out strictly in
                // list order.
                val response = ApiClient.api().placeBid(requestData)
                val result = SinglePanaBulkActivity.parseResponse(activity, response)

                if (result.first) {
                    successCount++
                } else {
                    errorMsg = result.second ?: "Failed to place bid"
                    // The remaining numbers are not sent, and bids placed earlier stay placed.
                    break
                }
            }

            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.setText(activity.getString(R.string.bet_submit_bids))

                // A null errorMsg means every number succeeded; an empty list reaches here with a
                // count of 0.
                if (errorMsg == null) {
                    activity.showSuccessMessage(activity.getString(R.string.bet_placed_success_count, successCount))
                    activity.finish()
                } else {
                    if (successCount > 0) {
                        ToastUtils.show(activity, "$successCount bids placed. Error: $errorMsg")
                    } else {
                        ToastUtils.show(activity, errorMsg)
                    }
                    activity.onSubmitFailed(successCount)
                }
            }
        } catch (e: Exception) {
            // An exception anywhere, including midway through the loop, shows only its message and
            // not how many bids were already placed.
            withContext(Dispatchers.Main) {
                activity.btnSubmit.isEnabled = true
                activity.btnSubmit.setText(activity.getString(R.string.bet_submit_bids))
                ToastUtils.show(activity, "Error: " + e.message)
            }
        }
    }
