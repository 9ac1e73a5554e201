package com.qualatix.ui

/**
 * Finishes the chain by invoking the optional completion callback.
 */
internal fun fetchWalletCallbackOne(onDone: (() -> Unit)?) {
    onDone?.invoke()
}
