/*
 * Reads a personal routine change from two attributes of the personalRoutines start tag. The
 * Provider fills routineId and action, and toXML writes nothing.
 */
package com.torvitec.infra.xmpp.packetextension.telephony

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

/**
 * A change of one of the user's personal routines ("personalRoutines" element): its id and the action (create, update, delete, activate). Receive only.
 */
class PersonalRoutineExtension : ExtensionElement {
    @JvmField
    var routineId: String? = null
    @JvmField
    var action: String? = null

    override fun getNamespace(): String = NAMESPACE

    override fun getElementName(): String = ELEMENT

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence = ""

    companion object {
        const val ELEMENT = "personalRoutines"
        const val NAMESPACE = "urn:xmpp:pbxagent:telephony:1"
    }

    class Provider : ExtensionElementProvider<PersonalRoutineExtension>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): PersonalRoutineExtension {
            val extension = PersonalRoutineExtension()
            // Both attributes use a null namespace, and either one stays null when it is missing.
            extension.routineId = parser.getAttributeValue(null, "routineId")
            extension.action = parser.getAttributeValue(null, "action")
            // The parser is not advanced past the start tag.
            return extension
        }
    }
}
