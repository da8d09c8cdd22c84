/*
 * Builds an IQ whose child is an empty markallread element in the telephony call-log namespace.
 */
package com.torvitec.infra.xmpp.packetextension.calllog

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Nonza

class MarkAllReadCallLogRequestIQ : IQ(
    ELEMENT,
    NAMESPACE
), Nonza {

    /* ===========================
     |          Companion
     ============================*/

    companion object {
        const val ELEMENT = "markallread"
        const val NAMESPACE = "jabber:iq:telephony:call_log"
    }

    public override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the opening tag at once, so the child carries no attributes or content.
        xml.rightAngleBracket()
        return xml
    }
}
