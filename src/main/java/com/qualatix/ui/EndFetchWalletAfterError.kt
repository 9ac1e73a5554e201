/*
 * Runs the optional onDone callback; a null callback does nothing.
 */
package com.qualatix.ui

internal fun endFetchWalletAfterError(onDone: (() -> Unit)?) {
    onDone?.invoke()
}
