/*
 * Serializable role of a webinar link, mapped by SerialName to hyphenated wire values such as
 * webinar-guest-speaker.
 */
package app.webinar

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Role a webinar link was issued for.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.webinar.LinkType")
enum class LinkType {
    @SerialName("webinar-participant") PARTICIPANT,
    @SerialName("webinar-speaker") SPEAKER,
    @SerialName("webinar-guest-speaker") GUEST_SPEAKER
}
