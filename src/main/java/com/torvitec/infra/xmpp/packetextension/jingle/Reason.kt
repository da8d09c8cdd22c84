/*
 * Lists the Jingle termination reasons, each keeping the exact element name used on the wire.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

/**
 * Jingle session-terminate reasons (XEP-0166 §7.4); the string form is the reason element name.
 */
enum class Reason(private val value: String) {
    ALTERNATIVE_SESSION("alternative-session"),
    BUSY("busy"),
    CANCEL("cancel"),
    CONNECTIVITY_ERROR("connectivity-error"),
    DECLINE("decline"),
    EXPIRED("expired"),
    FAILED_APPLICATION("failed-application"),
    FAILED_TRANSPORT("failed-transport"),
    GENERAL_ERROR("general-error"),
    GONE("gone"),
    ICE_FAILED("ice-failed"),
    INCOMPATIBLE_PARAMETERS("incompatible-parameters"),
    LEAVE_STAGE("leave-stage"),
    MEDIA_ERROR("media-error"),
    SECURITY_ERROR("security-error"),
    SUCCESS("success"),
    TIMEOUT("timeout"),
    UNSUPPORTED_APPLICATIONS("unsupported-applications"),
    UNSUPPORTED_TRANSPORTS("unsupported-transports");

    /**
     * toString gives the hyphenated wire name, so BUSY prints "busy" and FAILED_TRANSPORT prints
     * "failed-transport", while name still gives the constant name.
     */
    override fun toString(): String = value
}
