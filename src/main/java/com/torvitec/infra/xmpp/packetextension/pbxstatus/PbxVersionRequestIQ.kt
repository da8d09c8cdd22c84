/*
 * Builds a PBX version query IQ whose child element is written with no content; the caller
 * supplies its element and namespace, and the companion holds the same values as
 * PbxAgentStatusExtensionIQ.
 */
package com.torvitec.infra.xmpp.packetextension.pbxstatus

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Nonza

/**
 * IQ packet to request pbx version.
 */
class PbxVersionRequestIQ(element: String?, namespace: String?) : IQ(element, namespace), Nonza {

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.rightAngleBracket()
        return xml
    }

    companion object {

        const val NAMESPACE = "urn:xmpp:pbxagent:monitoring:" + 1
        const val ELEMENT = "pbxagentstatus"
    }
}
