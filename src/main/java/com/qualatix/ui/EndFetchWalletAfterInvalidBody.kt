/*
 * Calls the optional onDone callback; passing null makes this a no-op.
 */
package com.qualatix.ui

internal fun endFetchWalletAfterInvalidBody(onDone: (() -> Unit)?) {
    onDone?.invoke()
}
