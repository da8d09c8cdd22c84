package app.user2

import kotlinx.serialization.Serializable

/** A change of the user's settings; only the given values change. */
@Serializable
class UserSettingsBody(
    /** The presence to show to others: online, away, dnd or invisible. */
    val showLevel: String? = null
)
