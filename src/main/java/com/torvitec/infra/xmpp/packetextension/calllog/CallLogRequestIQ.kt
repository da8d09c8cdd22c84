/*
 * Empty query IQ whose element name and namespace come from CallLogIQResult.
 */
package com.torvitec.infra.xmpp.packetextension.calllog

import org.jivesoftware.smack.packet.IQ

/**
 * Asks the server's call log service ("query" in jabber:iq:telephony:call_log) for the call log
 * state; the answer is a CallLogIQResult.
 */
class CallLogRequestIQ : IQ(CallLogIQResult.ELEMENT, CallLogIQResult.NAMESPACE) {
    /**
     * setEmptyElement makes the query a self-closing element with no children.
     */
    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.setEmptyElement()
        return xml
    }
}
