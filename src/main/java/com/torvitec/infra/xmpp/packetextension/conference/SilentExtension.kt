/*
 * Holds one silent entry: a participant id and a level, empty and zero until set.
 */
package com.torvitec.infra.xmpp.packetextension.conference

class SilentExtension() {
    var participantId: String = ""
    var level: Int = 0

    companion object {
        const val ELEMENT = "silent"
    }
}
