/*
 * Requests the next games fetch by passing attempt plus one.
 */
package com.qualatix.ui

fun HomeActivity.GamesRetryThird(attempt: Int) {
    fetchGamesFromApi(attempt + 1)
}
