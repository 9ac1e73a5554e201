package com.qualatix.ui

import unnamed.GamesResponse

fun HomeActivity.GamesListUpdater(ar: GamesResponse) {
    // Throws if data is null; callers must pass a response with data.
    val sg = ar.data!!.games
    gamesAdapter.games.clear()
    gamesAdapter.games.addAll(sg)
    gamesAdapter.refresh()
    this@GamesListUpdater.updateUi()
}
