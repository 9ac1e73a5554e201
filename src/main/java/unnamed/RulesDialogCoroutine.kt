/*
 * Reads the offline-skip flag, the payout rows and the primary status message on the calling
 * dispatcher, then writes every view inside one main-thread block. Coverage, max stake and
 * withdraw rules are always set; payouts fall back to a fixed string, and the status view changes
 * only when a message exists.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.qualatix.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun showRules(settings: SettingsManager, coverageView: TextView, context: Context, maxStakeView: TextView, withdrawRulesView: TextView, payoutsView: TextView, statusText: TextView) {
        val isOfflineSkipped = settings.isOfflineSkipped()
        val lines = WithdrawRulesHelper.fetchPayoutRows()
        val msg = WithdrawRulesHelper.fetchPrimaryField()
        // The three values above are fetched before this switch, so the main thread only formats
        // text and sets views.
        withContext(Dispatchers.Main) {
            val maxStakeText = context.getString(R.string.rules_max_stake, 5000)

            if (isOfflineSkipped) {
                coverageView.text = WithdrawRulesHelper.buildCoverageText(context, settings)
            } else {
                coverageView.text = WithdrawRulesHelper.buildCoverageText(context, settings) +
                    context.getString(R.string.rules_coverage_offline_suffix)
            }

            maxStakeView.text = maxStakeText
            withdrawRulesView.text = WithdrawRulesHelper.formatWithdrawRules(context, settings)

            if (lines.isNullOrEmpty()) {
                payoutsView.text = context.getString(R.string.rules_payouts_unavailable)
            } else {
                val payoutText = StringBuilder()
                for (row in lines) {
                    payoutText.appendLine(context.getString(R.string.rules_payouts_line, row.label(), row.stake(), row.payout()))
                }
                // appendLine leaves a newline after the last row, so trimming makes two rows
                // display as exactly two lines.
                payoutsView.text = payoutText.toString().trimEnd('\n')
            }

            // A null or blank message leaves statusText as it was, including its visibility.
            if (!msg.isNullOrBlank()) {
                statusText.visibility = View.VISIBLE
                // API 24 and later need the mode flag; older versions only have the deprecated
                // one-argument overload.
                statusText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(msg)
                }
                statusText.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }
