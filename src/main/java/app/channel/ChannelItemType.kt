/*
 * Maps channel item content types to their URN strings; each entry's serial name equals its value,
 * so serialized JSON and fromValue use the same text. fromValue falls back to BASIC for null or
 * unknown strings.
 */
package app.channel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Content type of a channel item; the wire values are the "urn:xmpp:channels:*" names.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.channel.ChannelItemType")
enum class ChannelItemType(val value: String) {
    @SerialName("urn:xmpp:channels:basic") BASIC("urn:xmpp:channels:basic"),
    @SerialName("urn:xmpp:channels:html") HTML("urn:xmpp:channels:html"),
    @SerialName("urn:xmpp:channels:markdown") MARKDOWN("urn:xmpp:channels:markdown"),
    @SerialName("urn:xmpp:channels:data") DATA("urn:xmpp:channels:data");

    companion object {
        /** An unknown value gives BASIC. */
        fun fromValue(value: String?): ChannelItemType = entries.firstOrNull { it.value == value } ?: BASIC
    }
}
