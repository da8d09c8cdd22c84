/*
 * Serializable webinar chat permission, written on the wire as the lowercase names given by
 * SerialName.
 */
package app.webinar

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Who may chat during a webinar.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.webinar.ChatOption")
enum class ChatOption {
    @SerialName("participant") Participant,
    @SerialName("visitor") Visitor,
    @SerialName("private") Private
}
