/*
 * Only names the removed-participants element through its ELEMENT constant and holds no state.
 */
package com.torvitec.infra.xmpp.packetextension.conference

class RemovedParticipantsExtension {

    companion object {
        const val ELEMENT = "removed-participants"
    }
}
