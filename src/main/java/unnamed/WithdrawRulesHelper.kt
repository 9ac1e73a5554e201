/*
 * Shows a bottom sheet of rules. Coverage lines and deposit and withdraw limits come from string
 * resources and stored settings, while max stake, payouts and admin notice come from three network
 * calls. Placeholders are shown first. A coroutine on the IO dispatcher then builds or fetches
 * every value and applies them together on the main thread. A fetch that fails or returns an
 * invalid body yields null, and a null leaves that view's text unchanged.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qualatix.R
import com.qualatix.api.ApiClient
import com.qualatix.api.SettingsRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope

object WithdrawRulesHelper {
    fun showRulesDialog(context: Context) {
        // Strings and layout inflation use the wrapped ctx, while the dialog and SettingsManager
        // take the original context.
        val ctx = LanguageUtils.wrap(context)
        val dialog = BottomSheetDialog(context)
        val sheetView = LayoutInflater.from(ctx).inflate(R.layout.dialog_rules_regulations, null)
        dialog.setContentView(sheetView)
        dialog.setCancelable(true)
        dialog.setOnShowListener(BottomSheetShowListener(dialog))

        val coverageText = sheetView.findViewById<TextView>(R.id.tvCoverageList)
        val maxStakeText = sheetView.findViewById<TextView>(R.id.tvMaxStake)
        val payoutText = sheetView.findViewById<TextView>(R.id.tvPayoutList)
        val wdInfo = sheetView.findViewById<TextView>(R.id.tvWDInfo)
        val adminNotice = sheetView.findViewById<TextView>(R.id.tvAdminNotice)
        val acceptBtn = sheetView.findViewById<TextView>(R.id.btnRulesAccept)
        val contactBtn = sheetView.findViewById<TextView>(R.id.btnRulesContact)

        val sm = SettingsManager(context)

        // Placeholders are set before the coroutine starts, so fields are never blank while the
        // calls run. adminNotice gets none and keeps its layout text until a notice arrives.
        coverageText.text = ctx.getString(R.string.rules_coverage_loading)
        maxStakeText.text = ctx.getString(R.string.rules_max_stake_loading)
        wdInfo.text = ctx.getString(R.string.rules_wd_loading)
        payoutText.text = ctx.getString(R.string.rules_payouts_loading)

        // The fetches run one after another, so the views update only once every call has
        // finished.
        CoroutineScope(Dispatchers.IO).launch {
            val coverage = buildCoverageText(ctx, sm)
            val withdrawInfo = formatWithdrawRules(ctx, sm)
            val maxStake = fetchPrimaryField()
            val payouts = fetchSecondaryField()
            val notice = fetchStarlineResult()
            // Views are only touched on the main thread
            withContext(Dispatchers.Main) {
                coverageText.text = coverage
                wdInfo.text = withdrawInfo
                // A null result keeps the loading placeholder, so a failed max-stake fetch leaves
                // the loading string visible.
                maxStake?.let { maxStakeText.text = it }
                payouts?.let { payoutText.text = it }
                notice?.let { adminNotice.text = it }
            }
        }

        acceptBtn.setOnClickListener(DeleteBidListener(context, 8, dialog))
        contactBtn.setOnClickListener(AddBidListener(context, 21))

        dialog.show()
    }

    /**
     * Returns primaryField only when the HTTP call succeeded and the body is valid; null data, an
     * invalid body or any exception all give null. Each fetch makes its own settings request.
     */
    internal suspend fun fetchPrimaryField(): String? {
        return try {
            val response = ApiClient.apiService().getSettings(SettingsRequest())
            val contactBody = response.body()
            if (response.isSuccessful() && contactBody?.isValid == true) {
                contactBody.data?.primaryField
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Same rules as fetchPrimaryField but reads secondaryField, which the dialog shows as the
     * payout list.
     */
    private suspend fun fetchSecondaryField(): String? {
        return try {
            val response = ApiClient.apiService().getSettings(SettingsRequest())
            val contactBody = response.body()
            if (response.isSuccessful() && contactBody?.isValid == true) {
                contactBody.data?.secondaryField
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Reads result.value from the wallet endpoint and uses it as the admin notice, with the same
     * null-on-failure rules.
     */
    private suspend fun fetchStarlineResult(): String? {
        return try {
            val response = ApiClient.apiService().getWallet(SettingsRequest())
            val gameResultBody = response.body()
            if (response.isSuccessful() && gameResultBody?.isValid == true) {
                gameResultBody.result?.value
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Each line formats its own string resource with a fixed integer. The lines are joined by
     * newlines, with none trailing.
     */
    internal fun buildCoverageText(ctx: Context, sm: SettingsManager): String {
        return ctx.getString(R.string.rules_coverage_line_single_digit, 4) + "\n" +
                ctx.getString(R.string.rules_coverage_line_jodi, 40) + "\n" +
                ctx.getString(R.string.rules_coverage_line_single_panna, 40) + "\n" +
                ctx.getString(R.string.rules_coverage_line_double_panna, 13) + "\n" +
                ctx.getString(R.string.rules_coverage_line_triple_panna, 1) + "\n" +
                ctx.getString(R.string.rules_coverage_line_half_sangam, 15) + "\n" +
                ctx.getString(R.string.rules_coverage_line_full_sangam, 8)
    }

    /**
     * Argument order must match the rules_wd_info placeholders: min deposit, max deposit, deposit
     * time message, max withdraw, withdraw time message. With nothing stored, the limits read 100,
     * 50000 and 50000.
     */
    internal fun formatWithdrawRules(ctx: Context, sm: SettingsManager): String {
        return ctx.getString(
            R.string.rules_wd_info,
            sm.prefs.getInt("min_deposit", 100),
            sm.prefs.getInt("max_deposit", 50000),
            sm.depositTimeMessage(),
            sm.prefs.getInt("max_withdraw", 50000),
            sm.withdrawTimeMessage()
        )
    }

    /**
     * The payout rows (label, stake, payout) of the rules data on the wallet endpoint; null on
     * failure or an invalid body.
     */
    internal suspend fun fetchPayoutRows(): List<WalletInfoResponse.PayoutRow>? {
        return try {
            val response = ApiClient.apiService().getWallet(SettingsRequest())
            val body = response.body()
            // Null is returned when result or its rows are null as well as on failure, while an
            // empty list passes through.
            if (response.isSuccessful() && body?.isValid == true) body.result?.rows else null
        } catch (e: Exception) {
            null
        }
    }
}
