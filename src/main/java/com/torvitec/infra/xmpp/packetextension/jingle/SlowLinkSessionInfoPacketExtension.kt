/*
 * Extends the session-info extension with the directions and media kinds that a slow-link report
 * can name.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

/**
 * Slow-link session info: the remote side reports a poor link for one direction and media.
 */
class SlowLinkSessionInfoPacketExtension(type: SessionInfoType) : SessionInfoPacketExtension(type) {

    enum class SlowLinkDirection { uplink, downlink }

    enum class SlowLinkMedia { audio, video }
}
