/*
 * Shows one day's wallet passbook. onCreate adds a tappable date bar to the page's actions area
 * and calls load(), which runs again after every date picked in the dialog. load() updates the
 * date label and needs a stored mobile number. It then fetches the wallet balance on
 * lifecycleScope, shows it, and passes the mobile, the date string and the balance as a number to
 * fetchFundHistory. TransactionItem rows are drawn by TransactionAdapter, and detailOf is a
 * standalone helper for descriptions.
 */
package com.qualatix.ui

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.qualatix.R
import kotlinx.coroutines.launch
import unnamed.ApiClient
import unnamed.PageActivity
import unnamed.PrefManager
import unnamed.fetchFundHistory
import java.time.LocalDate
import androidx.core.content.ContextCompat

/**
 * One day's wallet transactions (today at first; the date bar picks another day), each with the
 * balance before and after it, walked back from the current balance.
 */
class PassbookActivity : PageActivity() {
    /**
     * Only the first " - " splits the text, so "A - B - C" gives "B - C". Text with no " - "
     * yields the empty default and then null.
     */
    companion object {
        /** The part of a description after " - " (e.g. the game and number of a bid), or null. */
        fun detailOf(desc: String): String? = desc.substringAfter(" - ", "").trim().ifBlank { null }
    }

    /**
     * Resource ids given to PageActivity: the shared wallet template layout, the title, and the
     * side and bottom navigation entries for this page.
     */
    override fun layoutResId() = R.layout.activity_page_template_wallet
    override fun titleResId() = R.string.passbook_title
    override fun navMenuId() = R.id.nav_wallet
    override fun bottomNavMenuId() = R.id.bottom_passbook

    lateinit var prefManager: PrefManager
    /**
     * Not kept in the saved instance state, so a recreated activity starts again at today.
     */
    var date: LocalDate = LocalDate.now()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefManager = PrefManager(this)
        // Inflating with actionsContainer as parent but without attaching gives the bar that
        // container's layout params. The cast requires the layout's root to be a TextView. If
        // actionsContainer is null, the bar is never added, but its listener is still set.
        val dateBar = LayoutInflater.from(this).inflate(R.layout.passbook_date_bar, actionsContainer, false) as TextView
        actionsContainer?.addView(dateBar)
        dateBar.setOnClickListener {
            // DatePickerDialog counts months from 0 and LocalDate from 1, hence m + 1 here and
            // monthValue - 1 for the initial selection. For example, March is 2 in the dialog and
            // 3 in LocalDate.
            DatePickerDialog(this, { _, y, m, d -> date = LocalDate.of(y, m + 1, d); load() },
                date.year, date.monthValue - 1, date.dayOfMonth).show()
        }
        load()
    }

    /** Fetches the balance, then the chosen day's history. */
    fun load() {
        // LocalDate.toString() gives the ISO year-month-day form. The same string is sent to
        // fetchFundHistory below.
        contentView?.findViewById<TextView>(R.id.tvPassbookDate)?.text = getString(R.string.passbook_date_fmt, date.toString())
        // Without a stored mobile, only the label changes and nothing is fetched.
        val mobile = prefManager.getMobile() ?: return
        lifecycleScope.launch {
            // Any failure of the wallet call becomes a null balance, so the history is still
            // requested.
            val balance = try {
                ApiClient.service().fetchWallet(mapOf("mobile" to mobile)).data?.data?.balance
            } catch (e: Exception) {
                null
            }
            showBalance(balance)
            // Thousands separators are stripped before parsing, so "1,250.50" becomes 1250.5. A
            // null or unparsable balance falls back to 0.0.
            fetchFundHistory(mobile, date.toString(), balance?.replace(",", "")?.toDoubleOrNull() ?: 0.0)
        }
    }

    class TransactionItem(
        val title: String,
        val amount: Double,
        val isCredit: Boolean,
        val subtitle: String,
        val reference: String,
        val time: String,
        val balanceBefore: Double,
        val balanceAfter: Double,
        val status: String
    )

    /**
     * Binds a fixed list. Holder stores no views, so each bind looks its TextViews up again.
     */
    class TransactionAdapter(val items: List<TransactionItem>) : RecyclerView.Adapter<TransactionAdapter.Holder>() {
        class Holder(view: View) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_transaction, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            val v = holder.itemView
            val ctx = v.context
            v.findViewById<TextView>(R.id.tvTxTitle).text = item.title
            v.findViewById<TextView>(R.id.tvTxAmount).apply {
                // isCredit picks both the format string and the colour. Amounts are shown to two
                // decimals, so 50.0 shows as "50.00".
                text = ctx.getString(if (item.isCredit) R.string.passbook_credit_fmt else R.string.passbook_debit_fmt, "%.2f".format(item.amount))
                setTextColor(ContextCompat.getColor(ctx, if (item.isCredit) R.color.play_green else R.color.error))
            }
            // Blank parts are dropped before joining, so a missing time gives "subtitle •
            // reference" with no empty slot.
            v.findViewById<TextView>(R.id.tvTxSubtitle).text = listOf(item.subtitle, item.time, item.reference).filter { it.isNotBlank() }.joinToString(" \u2022 ")
            v.findViewById<TextView>(R.id.tvTxBalance).text =
                ctx.getString(R.string.passbook_balance_fmt, "%.2f".format(item.balanceBefore), "%.2f".format(item.balanceAfter))
        }
    }
}
