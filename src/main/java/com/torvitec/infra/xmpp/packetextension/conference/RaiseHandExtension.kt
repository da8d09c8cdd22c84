/*
 * Holds one raised hand: a participant id and a timestamp, empty and zero until set.
 */
package com.torvitec.infra.xmpp.packetextension.conference

class RaiseHandExtension {
    var participantId: String = ""
    var timestamp: Long = 0

    companion object {
        const val ELEMENT = "raise-hand"
    }
}
