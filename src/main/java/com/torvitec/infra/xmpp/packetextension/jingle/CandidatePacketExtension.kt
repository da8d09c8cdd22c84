package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

//  ----- CandidatePacketExtension -----<candidate>
//
//  (xep-0176 Jingle ICE-UDP Transport Method)
//
open class CandidatePacketExtension : AbstractPacketExtension(null, ELEMENT) {

    /**
     * Open so other candidate types can extend it; the transport extension keeps every subclass in
     * its candidate list.
     */
    companion object {

        // <candidate> ELEMENT
        internal const val ELEMENT = "candidate"
    }
}
