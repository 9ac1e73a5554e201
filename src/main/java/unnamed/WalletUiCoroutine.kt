/*
 * Waits 150 ms, then staggers a CardAnimation on five wallet cards at 0, 80, 160, 240 and 320 ms.
 */
package unnamed

import com.qualatix.ui.WalletActivity
import kotlinx.coroutines.delay

internal suspend fun setupWalletUi(activity: WalletActivity) {
        delay(150)
        // Stops if the activity closed during the wait.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        val tiles = arrayOf(activity.cardAddFunds, activity.cardWithdrawFunds, activity.cardBankDetails, activity.cardAddHistory, activity.cardWithdrawHistory)
        var index = 0

        for (tile in tiles) {
            activity.runDelayed((index * 80).toLong(), CardAnimation(activity, tile)::run)
            index++
        }
    }
