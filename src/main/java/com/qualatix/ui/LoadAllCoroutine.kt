/*
 * Fetches rates, games and results, sorts the games by end time, then on the main thread shows the
 * rates and hands the sorted games to the existing adapter. The finally block stops the
 * swipe-refresh spinner even when a fetch throws, and since nothing is caught, that exception
 * still reaches the caller.
 */
package com.qualatix.ui

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.GameTime

suspend fun loadAllCoroutine(activity: MainGaliDisawarActivity) {
    try {
        val fetchedRates = activity.fetchRates()
        val fetchedGames = activity.fetchGames()
        val timeFormat = java.text.SimpleDateFormat("hh:mm a", java.util.Locale.US)
        // Sorts by end time of day. Characters other than digits, colon, space and A/P/M are stripped
        // first, so "09:30 PM*" parses as "09:30 PM".
        val sorted = fetchedGames.sortedWith { a: GameTime, b: GameTime ->
            try {
                // A null parse or a thrown ParseException makes the pair compare as equal (0)
                // instead of failing the sort, so unparsable times get no defined order.
                val dateA = timeFormat.parse(a.endTime.replace(("[^0-9:APMapm ]").toRegex(), "")) ?: return@sortedWith 0
                val dateB = timeFormat.parse(b.endTime.replace(("[^0-9:APMapm ]").toRegex(), "")) ?: return@sortedWith 0
                dateA.compareTo(dateB)
            } catch (_: Exception) {
                0
            }
        }
        activity.fetchResults(0)
        withContext(Dispatchers.Main) {
            activity.tvRateSingleDigit.text = fetchedRates["single_digit"]
            activity.tvRateJodi.text = fetchedRates["jodi"]
            activity.tvRateJodiBulk.text = fetchedRates["jodi_bulk"]
            val existingAdapter = activity.rv.adapter
            if (existingAdapter is MainGaliDisawarActivity.GameAdapter) {
                // Stop running animations before swapping in the new games
                for (animator in existingAdapter.animators) {
                    animator.cancel()
                }
                existingAdapter.animators.clear()
                // The flag is cleared together with the now-empty animator list, so the adapter's
                // state matches having no running animators.
                existingAdapter.animationsStarted = false
                existingAdapter.games = sorted
                existingAdapter.notifyDataSetChanged()
            }
            // The empty-state check runs even when the adapter is not a GameAdapter, so visibility
            // follows the fetched games either way.
            if (sorted.isEmpty()) {
                activity.tvEmpty.visibility = View.VISIBLE
                activity.rv.visibility = View.GONE
            } else {
                activity.tvEmpty.visibility = View.GONE
                activity.rv.visibility = View.VISIBLE
            }
        }
    } finally {
        withContext(Dispatchers.Main) { activity.swipeRefresh.isRefreshing = false }
    }
}
