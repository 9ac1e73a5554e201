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

/**
 * Loads the offline flag, payout rows and status message off the main thread, then writes every
 * view inside one switch to the main dispatcher.
 */
internal suspend fun showRules(settings: SettingsManager, rulesText: TextView, rule1: Context, rule2: TextView, rule3: TextView, rule4: TextView, statusText: TextView) {
        val isOfflineSkipped = settings.isOfflineSkipped()
        val lines = WithdrawRulesHelper.fetchPayoutRows()
        val msg = WithdrawRulesHelper.fetchPrimaryField()
        withContext(Dispatchers.Main) {
            val maxStakeText = rule1.getString(R.string.rules_max_stake, 5000)

            // When offline is not skipped, the coverage text gets the offline suffix appended.
            if (isOfflineSkipped) {
                rulesText.text = WithdrawRulesHelper.buildCoverageText(rule1, settings)
            } else {
                rulesText.text = WithdrawRulesHelper.buildCoverageText(rule1, settings) +
                    rule1.getString(R.string.rules_coverage_offline_suffix)
            }

            rule2.text = maxStakeText
            rule3.text = WithdrawRulesHelper.formatWithdrawRules(rule1, settings)

            // A null or empty payout list shows the unavailable string instead of an empty field.
            if (lines.isNullOrEmpty()) {
                rule4.text = rule1.getString(R.string.rules_payouts_unavailable)
            } else {
                val w7 = StringBuilder()
                for (row in lines) {
                    w7.appendLine(rule1.getString(R.string.rules_payouts_line, row.label(), row.stake(), row.payout()))
                }
                // appendLine leaves a trailing newline after the last row; trimming it avoids a
                // blank last line.
                rule4.text = w7.toString().trimEnd('\n')
            }

            // The status view is only made visible for a non-blank message, so it keeps its prior
            // visibility otherwise.
            if (!msg.isNullOrBlank()) {
                statusText.visibility = View.VISIBLE
                // The flagged fromHtml overload exists from API 24; older devices use the
                // deprecated one-argument form.
                statusText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(msg)
                }
                // Needed so links inside the HTML message respond to taps.
                statusText.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }
