/*
 * Turns a successful history response into passbook rows, or shows an empty-state panel when there
 * are no transactions. Each transaction is classified as credit or debit, given a title and
 * subtitle, and paired with balBefore and balAfter figures walked back from the given balance. A
 * failed response leaves every view untouched.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.qualatix.R
import com.qualatix.ui.PassbookActivity
import kotlin.math.abs

internal fun PassbookActivity.renderFundHistory(response: ApiResponse<PassbookResponse>, balance: Double) {
    if (response.isSuccess()) {
        val transactions = response.data?.passbookData?.transactions ?: emptyList()
        val entries = mutableListOf<PassbookActivity.TransactionItem>()
        // The first row's balBefore equals the given balance, and each later row's balBefore
        // equals the previous row's balAfter.
        var runningBal = balance
        if (transactions.isEmpty()) {
            val emptyTitle = getString(R.string.empty_state_title_default)
            val emptySubtitle = getString(R.string.empty_state_passbook_subtitle)
            emptyTransactionsContainer.findViewById<TextView>(R.id.tvEmptyTitle)?.text = emptyTitle
            emptyTransactionsContainer.findViewById<TextView>(R.id.tvEmptySubtitle)?.text = emptySubtitle
            emptyTransactionsContainer.findViewById<ImageView>(R.id.ivEmptyIcon)?.setImageResource(R.drawable.ic_empty_transactions)
            emptyTransactionsContainer.visibility = View.VISIBLE
            transactionList.visibility = View.GONE
        } else {
            for (tx in transactions) {
                val status = (tx.status ?: "").lowercase()
                val isSuccess = status == "success"
                // Commas are stripped so "1,250.50" parses as 1250.5; a missing or unparseable
                // amount counts as 0.0.
                val amt = tx.amount?.replace(",", "")?.toDoubleOrNull() ?: 0.0
                val absAmt = abs(amt)
                val direction = (tx.direction ?: "").lowercase()
                val typeLower = (tx.type ?: "").lowercase()
                // Direction wins over type, so a "paid" deposit is a debit; with no known
                // direction, only deposit and winning types count as credits.
                val isCredit = when {
                    direction == "received" -> true
                    direction == "paid" -> false
                    typeLower == "deposit" || typeLower == "winning" -> true
                    else -> false
                }
                // Balances are walked backwards from the current balance
                val delta = if (isSuccess) { if (isCredit) absAmt else -absAmt } else 0.0
                // Example: running balance 500 and a successful 200 credit give balBefore 500 and
                // balAfter 300; a failed transaction leaves both at 500.
                val balBefore = runningBal
                val balAfter = balBefore - delta
                val typeLabel = tx.type?.takeIf { it.isNotBlank() }
                val statusLabel = tx.status?.takeIf { it.isNotBlank() }
                // Blank type or status values are dropped; when both are present they are joined
                // with a bullet, for example "Deposit • Success".
                val subtitle = when {
                    typeLabel != null && statusLabel != null -> "$typeLabel \u2022 $statusLabel"
                    typeLabel != null -> typeLabel
                    statusLabel != null -> statusLabel
                    else -> ""
                }
                val desc = tx.description ?: ""
                // Order matters: a debit whose description contains "Bid Placed" or starts with
                // "Game " (ignoring case) gets a bid title before any type check, even an admin
                // type.
                val title = when {
                    (desc.contains("Bid Placed", true) || desc.startsWith("Game ", true)) && !isCredit -> {
                        val detail = PassbookActivity.detailOf(desc)
                        if (detail != null) "Bid Placed - $detail" else "Bid Placed"
                    }
                    typeLower == "winning" -> {
                        val detail = PassbookActivity.detailOf(desc)
                        if (detail != null) "Won - $detail" else "Game Winning"
                    }
                    typeLower == "deposit" -> "Wallet Recharge"
                    typeLower == "withdraw" -> "Withdrawal"
                    typeLower == "bid" -> {
                        val detail = PassbookActivity.detailOf(desc)
                        if (detail != null) "Bid Placed - $detail" else "Bid Placed"
                    }
                    typeLower == "admin" && isCredit -> "Credit by Admin"
                    typeLower == "admin" && !isCredit -> "Debit by Admin"
                    else -> if (isCredit) "Credit" else "Debit"
                }
                val ref = tx.reference ?: ""
                val timeStr = tx.time ?: ""
                // The amount is stored unsigned, so credit or debit is carried only by isCredit.
                entries.add(PassbookActivity.TransactionItem(title, absAmt, isCredit, subtitle, ref, timeStr, balAfter, balBefore, status))
                runningBal = balAfter
            }
            emptyTransactionsContainer.visibility = View.GONE
            transactionList.visibility = View.VISIBLE
            // A new layout manager and adapter are set on every render, replacing any earlier
            // list.
            transactionList.layoutManager = LinearLayoutManager(this)
            transactionList.adapter = PassbookActivity.TransactionAdapter(entries)
        }
    }
}
