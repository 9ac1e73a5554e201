/*
 * Retries the wallet fetch through the activity, passing attempt plus one.
 */
package com.qualatix.ui

internal fun retryFetchWalletAfterError(activity: HomeActivity, onDone: (() -> Unit)?, attempt: Int) {
    activity.retryFetchWallet(onDone, attempt + 1)
}
