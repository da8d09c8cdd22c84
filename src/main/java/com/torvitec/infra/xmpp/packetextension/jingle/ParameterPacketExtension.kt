/*
 * Declares the parameter element, passing only the element name and no namespace to its
 * AbstractPacketExtension base.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

//  ----- ParameterPacketExtension -----<parameter>
//
//  (XEP-0167 payload parameters, XEP-0339 source parameters)
//
class ParameterPacketExtension : AbstractPacketExtension(null, ELEMENT) {
    companion object {
        const val ELEMENT = "parameter"
    }
}
