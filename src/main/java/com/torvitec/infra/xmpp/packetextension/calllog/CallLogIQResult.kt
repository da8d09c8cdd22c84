/*
 * Reply IQ to the call log query; only the text of its count child is parsed, and it is kept as a
 * string.
 */
package com.torvitec.infra.xmpp.packetextension.calllog

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IqData
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.IqProvider
import org.jivesoftware.smack.xml.XmlPullParser

/**
 * Answer to a CallLogRequestIQ: the "query" result, whose "count" element (if any) is the number
 * of missed calls.
 */
class CallLogIQResult : IQ(ELEMENT, NAMESPACE) {
    var count: String? = null

    /**
     * Serializes as an empty query element; count is filled by parsing only and is never written
     * back.
     */
    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.setEmptyElement()
        return xml
    }

    companion object {
        const val ELEMENT = "query"
        const val NAMESPACE = "jabber:iq:telephony:call_log"
    }

    class Provider : IqProvider<CallLogIQResult>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, iqData: IqData, xmlEnvironment: XmlEnvironment?): CallLogIQResult {
            val result = CallLogIQResult()
            // Walks events until the query's end tag at initialDepth. nextText leaves the parser
            // on the count end tag, and the following next moves past it. Without a count child,
            // count stays null.
            while (!(parser.eventType == XmlPullParser.Event.END_ELEMENT && parser.depth == initialDepth)) {
                if (parser.eventType == XmlPullParser.Event.START_ELEMENT && parser.name == "count") {
                    result.count = parser.nextText()
                }
                parser.next()
            }
            return result
        }
    }
}
