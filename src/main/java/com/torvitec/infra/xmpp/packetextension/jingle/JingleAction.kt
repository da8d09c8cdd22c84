/*
 * Jingle action values, each carrying the exact hyphenated string used on the wire.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

/**
 * Jingle actions (XEP-0166); the string form is the value of the jingle "action" attribute.
 */
enum class JingleAction(private val value: String) {
    CONTENT_ACCEPT("content-accept"),
    CONTENT_ADD("content-add"),
    CONTENT_MODIFY("content-modify"),
    CONTENT_REJECT("content-reject"),
    CONTENT_REMOVE("content-remove"),
    DESCRIPTION_INFO("description-info"),
    SECURITY_INFO("security-info"),
    SESSION_ACCEPT("session-accept"),
    SESSION_INFO("session-info"),
    SESSION_INITIATE("session-initiate"),
    SESSION_TERMINATE("session-terminate"),
    TRANSPORT_ACCEPT("transport-accept"),
    TRANSPORT_INFO("transport-info"),
    TRANSPORT_REJECT("transport-reject"),
    TRANSPORT_REPLACE("transport-replace");

    /**
     * Returns the wire string rather than the constant name, so JingleIQ writes "session-initiate"
     * for SESSION_INITIATE.
     */
    override fun toString(): String = value
}
