/*
 * Replaces the adapter's games with the response's games, refreshes the adapter and updates the
 * UI; null data throws.
 */
package com.qualatix.ui

import unnamed.GamesResponse

fun HomeActivity.GamesListUpdater(response: GamesResponse) {
    val games = response.data!!.games
    gamesAdapter.games.clear()
    gamesAdapter.games.addAll(games)
    gamesAdapter.refresh()
    this@GamesListUpdater.updateUi()
}
