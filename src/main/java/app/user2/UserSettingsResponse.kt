package app.user2

import kotlinx.serialization.Serializable

/** The user's settings as the server keeps them. */
@Serializable
class UserSettingsResponse(
    /** The presence the user chose: online, away, dnd or invisible. */
    val presence: String? = null
)
