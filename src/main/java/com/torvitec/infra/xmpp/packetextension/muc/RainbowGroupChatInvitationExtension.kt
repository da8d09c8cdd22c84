/*
 * Holds a group chat invitation carried as an x element with a thread id and a room jid. The
 * Provider reads both values from the attributes of the opening tag. toXML writes an empty x
 * element with only the thread attribute.
 */
package com.torvitec.infra.xmpp.packetextension.muc

import java.io.IOException
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.util.XmlStringBuilder
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException

/**
 * Chat invitation packet extension.
 *
 */
class RainbowGroupChatInvitationExtension(val threadId: String?, val roomJid: String) : ExtensionElement {

    //---------------------------------------------
    // region Provider

    internal class Provider : ExtensionElementProvider<ExtensionElement>() {
        @Throws(XmlPullParserException::class, IOException::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment): ExtensionElement {
            // Both attributes come from the tag the parser is on when parse is called, so they are
            // read before parser.next moves off it.
            val threadId : String? = parser.getAttributeValue("", "thread")
            val roomId : String? = parser.getAttributeValue("", "jid")

            parser.next()
            // A missing jid attribute makes !! throw NullPointerException out of parse, while a
            // missing thread only leaves threadId null.
            return RainbowGroupChatInvitationExtension(threadId, roomId!!)
        }
    }

    // endregion

    // ---------------------------------------------
    // region Extension properties

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence {
        val buf = XmlStringBuilder(this)
        buf.attribute("thread", threadId)
        buf.closeEmptyElement()

        return buf
    }

    companion object {
        // Extension properties
        const val ELEMENT = "x"
        const val NAMESPACE = "jabber:x:bubble:conference"
    }

    // endregion
}
