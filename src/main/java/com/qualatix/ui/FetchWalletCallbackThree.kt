package com.qualatix.ui

/**
 * Finishes the chain by invoking the optional completion callback.
 */
internal fun fetchWalletCallbackThree(onDone: (() -> Unit)?) {
    onDone?.invoke()
}
