package app.channel

import kotlinx.serialization.Serializable

@Serializable
enum class ChannelRole(private val value: String) {
    OWNER("owner"),
    PUBLISHER("publisher"),
    MEMBER("member"),
    NONE("none");
}
