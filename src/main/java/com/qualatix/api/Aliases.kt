package com.qualatix.api

/** The network classes under the names the com.qualatix.api callers use. */
typealias ApiClient = unnamed.ApiClient
typealias ApiResponse<T> = unnamed.ApiResponse<T>
typealias SettingsRequest = unnamed.SettingsRequest
/**
 * The contact reply uses the same type as the settings reply.
 */
typealias ContactResponse = unnamed.SettingsResponse
