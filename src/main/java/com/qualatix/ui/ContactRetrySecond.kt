/*
 * Requests the next contact fetch by passing attempt plus one.
 */
package com.qualatix.ui

fun HomeActivity.ContactRetrySecond(attempt: Int) {
    fetchContactInfo(attempt + 1)
}
