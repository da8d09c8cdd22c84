/*
 * Builds the outgoing IQ that asks the media pillar to register a number, nesting a register
 * element with the constructor values inside the mediapillar child.
 */
package com.torvitec.infra.xmpp.packetextension.mediapillar

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Nonza

/**
 * Request sent to a media pillar asking it to register a number.
 */
class MediaPillarRegisterRequestIQ(private val jid: String?, private val jidTel: String?, private val number: String?, private val displayName: String?, private val secret: String?) : IQ(ELEMENT, NAMESPACE), Nonza {

    private var action = REQUEST_ACTION_REGISTER

    companion object {
        const val ELEMENT = "mediapillar"
        const val NAMESPACE = "urn:xmpp:janus:1"
        private const val REQUEST_ACTION_REGISTER = "register"
    }

    /**
     * rightAngleBracket closes the opening mediapillar tag that IQ has started, so the register
     * element lands inside it; optElement skips null values, so with only number set the child
     * reads <register><number>5</number></register>.
     */
    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.rightAngleBracket()
        xml.openElement(action)
        xml.optElement("number", number)
        // action is never changed from the register value, so this branch always runs.
        if (REQUEST_ACTION_REGISTER == action) {
            xml.optElement("jid", jid)
            xml.optElement("jidTel", jidTel)
            xml.optElement("displayName", displayName)
            xml.optElement("secret", secret)
        }
        xml.closeElement(action)
        return xml
    }
}
