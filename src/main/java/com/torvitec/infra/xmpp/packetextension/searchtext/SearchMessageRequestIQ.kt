/*
 * Defines a Smack IQ whose child-element builder adds a queryid attribute with a null value,
 * closes the start tag and then throws. The companion holds a shared, reassignable AtomicLong
 * counter and the namespace string.
 */
package com.torvitec.infra.xmpp.packetextension.searchtext

import java.util.concurrent.atomic.AtomicLong

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Nonza

internal class SearchMessageRequestIQ protected constructor() : IQ(null as String?), Nonza {

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        xml.attribute("queryid", null as String?)
        xml.rightAngleBracket()
        // no query content is available, so building the request always fails
        throw NullPointerException()
    }

    companion object {
        var queryId = AtomicLong()
        val NAMESPACE = "urn:xmpp:mam:tmp"
    }
}
