/*
 * Builds the stream-management resume request that restores an earlier session, with the count of
 * handled stanzas, the previous session id and an extra fast_resume flag.
 */
package com.torvitec.infra.xmpp.packetextension.resume

import org.jivesoftware.smack.packet.Nonza
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.util.XmlStringBuilder

/**
 * *********************************************************************************************
 * CUSTOM PACKET
 * <resume/> extensions with slight customization
 */
class CustomResume(val handled: Long, val previd: String) : Nonza {

    override fun getElementName(): String {
        return "resume"
    }

    override fun getNamespace(): String {
        return "urn:xmpp:sm:3"
    }

    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence {
        // With handled 5 and previd s1 this yields <resume xmlns='urn:xmpp:sm:3' h='5' previd='s1'
        // fast_resume='true'/>.
        val xml = XmlStringBuilder(this, xmlEnvironment)
        xml.attribute("h", handled.toString())
        xml.attribute("previd", previd)
        xml.attribute("fast_resume", true)
        xml.closeEmptyElement()
        return xml
    }

}
