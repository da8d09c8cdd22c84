/*
 * Reads a mark_as_read element into a plain holder of its with, id and maskread attributes.
 * Provider walks parser events from the current position, copies those attributes when it meets
 * the element, and stops at the first named end tag. The resulting object writes no XML of its
 * own.
 */
package com.torvitec.infra.xmpp.packetextension.iqnotificationmessages

import app.prefs.LogUtils
import java.io.IOException
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException
import logging.Logger

class MarkAsReadExtension : ExtensionElement {
    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    /**
     * Returns an empty sequence, so serializing this extension emits no markup.
     */
    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence {
        return ""
    }

    var currentName : String? = null
    var withJid : String? = null
    var messageId : String? = null
    /**
     * True only when the maskread attribute is exactly "true"; an absent attribute, or any other
     * value such as "TRUE", leaves it false.
     */
    var maskRead =false


    class Provider : ExtensionElementProvider<ExtensionElement>() {

        /**
         * On a parser error or an I/O error, the error is logged and the partly filled stanza is
         * still returned, so this never returns null.
         */
        override fun parse(parser: XmlPullParser, alreadyReadDepth: Int, xmlEnvironment: XmlEnvironment): ExtensionElement {
            val stanza = MarkAsReadExtension()
            Logger.info("MarkAsReadExtension", ">ManagementReceiptExtension")
            try {
                var name = parser.name
                var event = parser.eventType
                do
                {
                    if (event == XmlPullParser.Event.END_DOCUMENT)
                    {
                        break
                    }
                    else if (name != null && name.length != 0 && event != XmlPullParser.Event.END_ELEMENT)
                    {
                    // Attributes are copied only from an element named mark_as_read; all other
                    // start tags are passed over.
                    if ((ELEMENT == name))
                    {
                        stanza.currentName =  name
                        stanza.withJid = parser.getAttributeValue("", "with")
                        stanza.messageId = parser.getAttributeValue("", "id")
                        stanza.maskRead = ("true" == parser.getAttributeValue("", "maskread"))
                    }
                    }
                    event = parser.next()
                    name = parser.name
                    event = parser.eventType

                }
                // Stops at the first end tag with a non-empty name, whatever that name is. For
                // <mark_as_read id="1"/>, the start and end events come back to back, so one step
                // ends the loop.
                while (name == null || name.length == 0 || event != XmlPullParser.Event.END_ELEMENT)
            }
            catch (e: XmlPullParserException)
            {
                LogUtils.logWithTag("parseMamStanza; XmlPullParserException ", e.message, "MarkAsReadExtension")
            }
            catch (e: IOException)
            {
                LogUtils.logWithTag("parseMamStanza; IOException ", e.message, "MarkAsReadExtension")
            }
            return stanza
        }
    }

    companion object {
        const val NAMESPACE = "jabber:iq:notification"
        const val ELEMENT = "mark_as_read"

    }


}
