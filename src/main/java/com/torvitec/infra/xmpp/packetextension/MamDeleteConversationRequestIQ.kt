/*
 * Models an IQ that also counts as a Nonza, whose child-element builder writes a deleteid
 * attribute onto the element and then closes its opening tag.
 */
package com.torvitec.infra.xmpp.packetextension

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Nonza

class MamDeleteConversationRequestIQ protected constructor() : IQ(null as String?), Nonza {
    public override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.attribute("deleteid", null as String?)
        xml.rightAngleBracket()
        throw NullPointerException()
    }

    companion object
}
