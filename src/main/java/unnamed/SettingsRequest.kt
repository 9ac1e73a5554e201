package unnamed

/** The empty request body ({}); usable bare (the companion) and as SettingsRequest(). */
open class SettingsRequest {
    /**
     * The companion is itself an instance, so the bare name SettingsRequest works as a value.
     */
    companion object : SettingsRequest()
}
