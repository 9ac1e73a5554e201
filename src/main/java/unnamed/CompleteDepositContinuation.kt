/*
 * Submits a deposit with status success to the deposit endpoint as a string map. It returns true
 * only for a successful response whose body is valid, and any thrown exception yields false.
 */
package unnamed

import com.qualatix.api.ApiClient
import com.qualatix.ui.AddFundsActivity

suspend fun AddFundsActivity.completeDeposit(mobile: String, amount: String, utr: String, txnId: String): Boolean {
    return try {
        val map = mutableMapOf(
            "mobile" to mobile,
            "amount" to amount,
            "utr" to utr,
            "status" to "success"
        )
        if (txnId.isNotBlank()) map["txn_id"] = txnId
        val response = ApiClient.apiService().submitDeposit(map)
        if (!response.isSuccessful()) return false
        response.body()?.valid == true
    } catch (e: Exception) {
        false
    }
}
