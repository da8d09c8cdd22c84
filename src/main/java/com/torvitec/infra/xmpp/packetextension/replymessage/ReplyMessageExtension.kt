/*
 * Carries a reference to an earlier message inside an answeredMsg element, with a timestamp and an
 * optional acknowledge or ignore action. toXML builds the element text by hand from the reply
 * info. The nested Provider scans from the current parser position to the answeredMsg end tag,
 * taking the stamp attribute and the element text.
 */
package com.torvitec.infra.xmpp.packetextension.replymessage

import app.manager.MessageReplyInfo
import app.prefs.LogUtils
import java.io.IOException
import org.jivesoftware.smack.packet.Element
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.util.StringUtils
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException

/**
 * Reply to a message extension
 */
class ReplyMessageExtension(stamp: Long, messageId: String, action: MessageReplyInfo.Type) : ExtensionElement {

    /**
     * Wraps the constructor arguments into a single MessageReplyInfo that toXML reads.
     */
    val reply: MessageReplyInfo = MessageReplyInfo(stamp, messageId, action)

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence {
        // The text is built by hand rather than with XmlStringBuilder, so no xmlns attribute is
        // written; stamp 42, ACKNOWLEDGE and id m1 give <answeredMsg stamp='42' type='urgent'
        // action='ack'>m1</answeredMsg>.
        val builder = StringBuilder().apply {
            append(String.format("<%s", ELEMENT))
            append(String.format(" stamp='%s'", reply.timestamp))
            // Any type other than NONE adds type='urgent'; a type with no branch in the when below
            // gets that attribute but no action.
            if (reply.type !== MessageReplyInfo.Type.NONE) {
                append(" type='urgent'")
                when (reply.type) {
                    MessageReplyInfo.Type.ACKNOWLEDGE -> append(" action='ack'")
                    MessageReplyInfo.Type.IGNORE -> append(" action='ignore'")
                    else -> {
                    }
                }
            }
            append(">")
            // The id is escaped as XML text, and an empty id leaves the element body empty.
            if (reply.messageId.isNotEmpty()) {
                append(StringUtils.escapeForXmlText(reply.messageId))
            }
            append(String.format("</%s>", ELEMENT))
        }
        return builder.toString()
    }

    class Provider : ExtensionElementProvider<ExtensionElement>() {
        @Throws(XmlPullParserException::class, IOException::class)
        override fun parse(
            parser: XmlPullParser,
            initialDepth: Int,
            xmlEnvironment: XmlEnvironment
        ): ExtensionElement {
            var tag = parser.name
            var eventType: XmlPullParser.Event = parser.eventType
            var stamp: Long = 0
            var text = ""
            while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                // Only start and end tags have a name, and text events do not, which is why text
                // is picked up in the else branch.
                if (tag != null && tag.isNotEmpty()) {
                    if ("answeredMsg" == tag) {
                        val stampAttr = parser.getAttributeValue(null, "stamp")
                        try {
                            // A stamp that is not a number is logged and leaves stamp at 0.
                            stamp = stampAttr!!.toLong()
                        } catch (e: NumberFormatException) {
                            LogUtils.logWithTag(
                                "Impossible to parse stamp value: ",
                                stampAttr,
                                "ReplyMessageExtension"
                            )
                        }
                    }
                } else if (eventType == XmlPullParser.Event.TEXT_CHARACTERS) {
                    // Each text event overwrites the one before it, so the last text chunk seen
                    // before the end tag becomes the message id.
                    text = parser.text
                }
                parser.next()
                tag = parser.name
                eventType = parser.eventType
                // This check runs right after advancing, so the closing answeredMsg tag ends the
                // loop before the branch above could read attributes from it.
                if (tag != null && tag.isNotEmpty()) {
                    if ("answeredMsg" == tag && eventType == XmlPullParser.Event.END_ELEMENT) {
                        break
                    }
                }
            }

            // Parsed replies always carry Type.NONE, because the action attribute is never read
            // back.
            return ReplyMessageExtension(stamp, text, MessageReplyInfo.Type.NONE)
        }
    }

    companion object {
        const val ELEMENT = "answeredMsg"
        const val NAMESPACE = "jabber:client"
    }
}
