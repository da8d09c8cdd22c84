/*
 * Only names the talkers element through its ELEMENT constant and holds no state.
 */
package com.torvitec.infra.xmpp.packetextension.conference

class TalkersExtension {

    companion object {
        const val ELEMENT = "talkers"
    }
}
