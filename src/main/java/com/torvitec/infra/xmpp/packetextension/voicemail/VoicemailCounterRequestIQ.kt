/*
 * IQ request whose child element name and namespace come from the constructor, and whose body is
 * one empty connections element.
 */
package com.torvitec.infra.xmpp.packetextension.voicemail

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Nonza

class VoicemailCounterRequestIQ
(element: String?,
 namespace: String?
) : IQ(element, namespace), Nonza {

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // The opening tag of the child element is closed first, so the nested element is written
        // inside it.
        xml.rightAngleBracket()
        xml.emptyElement("connections")

        return xml
    }

    companion object {
        internal const val ELEMENT = "callservice"
        internal const val NAMESPACE = "urn:xmpp:pbxagent:callservice:1"
    }
}
