/*
 * Parses updated-participants with the participants loop and stops at its own closing tag.
 */
package com.torvitec.infra.xmpp.packetextension.conference

class UpdatedParticipantsExtension : ParticipantsExtension() {

    override fun getElementName(): String = ELEMENT

    companion object {
        const val ELEMENT = "updated-participants"
    }
}
