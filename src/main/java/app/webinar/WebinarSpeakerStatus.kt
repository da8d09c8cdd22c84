/*
 * Serializable answer of a speaker to a webinar invitation, with lowercase wire values set through
 * SerialName.
 */
package app.webinar

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Answer of a speaker to a webinar invitation.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.webinar.WebinarSpeakerStatus")
enum class WebinarSpeakerStatus {
    @SerialName("accepted") Accepted,
    @SerialName("invited") Invited,
    @SerialName("rejected") Rejected
}
