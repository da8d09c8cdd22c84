/*
 * Lists four channel roles, each serialized under its lowercase name through @SerialName.
 */
package app.channel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ChannelRole(private val value: String) {
    @SerialName("owner") OWNER("owner"),
    @SerialName("publisher") PUBLISHER("publisher"),
    @SerialName("member") MEMBER("member"),
    @SerialName("none") NONE("none");
}
