package com.qualatix.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import unnamed.ApiClient
import unnamed.GamesResponse

/**
 * Loads the games of the current market type into the adapter. On failure it waits 1.5 s
 * and asks the activity to try again with the next attempt, as long as [attempt] is below [maxRetries].
 */
suspend fun HomeActivity.fetchGamesFromApi(attempt: Int, maxRetries: Int) {
    // Each flag picks which path runs after the try: retry on a bad answer, or on a thrown call.
    var needFirstRetry  = false
    var needSecondRetry = false
    var needThirdRetry  = false

    try {
        val response = ApiClient.apiService.getGames(
            mapOf("market_type" to marketType)
        )
        val body: GamesResponse? = if (response.isSuccess) response.data else null

        when {
            // The HTTP call and the body must both report success, and data must be present.
            body != null && body.isSuccess && body.data != null -> {
                withContext(Dispatchers.Main) {
                    val serverGames = body.data.games
                    // The list is cleared then refilled, so an empty games list empties the
                    // adapter.
                    gamesAdapter.games.clear()
                    gamesAdapter.games.addAll(serverGames)
                    // The adapter is refreshed before updateUi so the screen reads the new list.
                    gamesAdapter.refresh()
                    this@fetchGamesFromApi.updateUi()
                }
                return
            }
            // A bad answer at or above maxRetries returns silently, leaving the old games shown.
            attempt < maxRetries -> {
                delay(1500L)
                needFirstRetry = true
            }
            else -> return
        }
    } catch (e: Exception) { needThirdRetry = true }

    // The first path already waited 1.5 s inside the try, so it does not wait again.
    if (needFirstRetry) {
        try {
            withContext(Dispatchers.Main) {
                fetchGamesFromApi(attempt + 1)
            }
            return
        } catch (e: Exception) { needSecondRetry = true }
    }

    // Both error paths check the limit before waiting, so failures stop once attempt reaches
    // maxRetries.
    if (needSecondRetry || needThirdRetry) {
        if (attempt >= maxRetries) return
        delay(1500L)
    }

    withContext(Dispatchers.Main) {
        fetchGamesFromApi(attempt + 1)
    }
}
