/*
 * ICE candidate types whose lowercase constant names equal the wire values.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

/**
 * ICE candidate types (RFC 8445), as named in the "type" attribute of a candidate (XEP-0176).
 */
enum class CandidateType {
    host,
    prflx,
    relay,
    srflx
}
