/*
 * Lowercase constants let valueOf map an element name straight to its type, for example "mute" to
 * mute.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

/**
 * Session-info payloads of the RTP info namespace (XEP-0167 §7); the constant name is the element
 * name.
 */
enum class SessionInfoType {
    active,
    hold,
    mute,
    refer,
    renew,
    ringing,
    slowlink,
    unhold,
    unmute
}
