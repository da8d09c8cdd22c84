/*
 * Only names the silents element through its ELEMENT constant and holds no state.
 */
package com.torvitec.infra.xmpp.packetextension.conference

class SilentsExtension() {

    companion object {
        const val ELEMENT = "silents"
    }
}
