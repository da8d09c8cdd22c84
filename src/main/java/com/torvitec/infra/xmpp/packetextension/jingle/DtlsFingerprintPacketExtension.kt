package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

//  ----- DtlsFingerprintPacketExtension -----<fingerprint>
//
//  (xep-0320 Use of DTLS-SRTP in Jingle Sessions)
//
class DtlsFingerprintPacketExtension : AbstractPacketExtension(NAMESPACE, ELEMENT) {

    /**
     * The provider registers this element under this namespace, so changing either breaks parsing.
     */
    companion object {

        // <fingerprint> NAMESPACE
        const val NAMESPACE = "urn:xmpp:jingle:apps:dtls:0"

        // <fingerprint>  ELEMENT
        internal const val ELEMENT = "fingerprint"
    }
}
