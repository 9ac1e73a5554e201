package unnamed

/** Login body; Kotlin because the caller passes named arguments. */
data class LoginRequest(val mobile: String, val password: String, val token: String?)
