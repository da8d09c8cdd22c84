package com.torvitec.infra.xmpp.packetextension.searchtext

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Nonza

/**
 * IQ created with no child element name; the constructor is protected, so only this class or a
 * subclass can create one.
 */
internal class SearchMessageBeforeAfterDateRequestIQ protected constructor() : IQ(null as String?), Nonza {

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        // Both request classes write this attribute before the closing bracket; any child content
        // would have to follow it.
        xml.attribute("queryid", null as String?)
        xml.rightAngleBracket()
        // no query content is available, so building the request always fails
        throw NullPointerException()
    }

    companion object
}
