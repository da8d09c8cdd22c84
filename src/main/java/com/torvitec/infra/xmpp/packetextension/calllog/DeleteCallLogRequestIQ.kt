/*
 * Defines an IQ request whose child element carries nothing: the builder only closes the opening
 * tag. The companion holds delete-element name and namespace constants.
 */
package com.torvitec.infra.xmpp.packetextension.calllog

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Nonza

class DeleteCallLogRequestIQ protected constructor() : IQ(null as String?, null as String?), Nonza {

    public override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.rightAngleBracket()
        return xml
    }

    companion object {
        const val ELEMENT = "delete"
        const val NAMESPACE = "jabber:iq:telephony:call_log"
    }
}
