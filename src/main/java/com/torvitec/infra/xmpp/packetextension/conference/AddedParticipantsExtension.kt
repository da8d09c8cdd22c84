/*
 * ParticipantsExtension subclass named added-participants, which the conference-info parser uses
 * to read the added participants list.
 */
package com.torvitec.infra.xmpp.packetextension.conference

class AddedParticipantsExtension() : com.torvitec.infra.xmpp.packetextension.conference.ParticipantsExtension() {

    override fun getElementName(): String {
        return ELEMENT
    }

    companion object {
        const val ELEMENT = "added-participants"
    }
}
