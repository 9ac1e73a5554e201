package com.qualatix.ui

import com.qualatix.model.ResultsData

/**
 * Builds result map and refreshes the adapter, then updates UI.
 * Items are keyed by resultKey; items with an empty key are skipped.
 */
internal fun applyResultsUpdate(activity: HomeActivity, data: ResultsData) {
    // Clearing first means a payload with no items empties the adapter instead of keeping stale
    // results.
    activity.results.clear()
    val payload = data.getPayload()
    if (payload != null) {
        payload.getItems()?.forEach { item ->
            val key = activity.resultKey(item.getName())
            // Items whose name maps to an empty key are dropped; duplicate keys keep the last item
            // seen.
            if (key.isNotEmpty()) {
                activity.results[key] = item
            }
        }
    }
    activity.gamesAdapter.setResults(activity.results)
    activity.updateResultsUi()
}
