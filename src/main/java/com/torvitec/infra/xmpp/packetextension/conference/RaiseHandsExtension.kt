/*
 * Only names the raise-hands element through its ELEMENT constant and holds no state.
 */
package com.torvitec.infra.xmpp.packetextension.conference

class RaiseHandsExtension {

    companion object {
        const val ELEMENT = "raise-hands"
    }
}
