/*
 * Carries a list of mentions in a mention element, each held as a jid with a position and a
 * length. The Provider walks the parser from the opening mention tag and turns every jid child
 * into a Mention. It stops at the closing mention tag or at the end of the document. toXML writes
 * each mention back as a jid child with pos and size attributes.
 */
package com.torvitec.infra.xmpp.packetextension.mention

import org.jivesoftware.smack.util.StringUtils
import java.io.IOException
import app.manager.Mention
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException

class MentionExtension( val mentions: List<Mention>) : ExtensionElement {

    companion object {
        // Extension properties
        const val ELEMENT = "mention"
        const val NAMESPACE = "urn:xmpp:attention:0"

    }

    // ---------------------------------------------
    // region Provider
    class Provider : ExtensionElementProvider<ExtensionElement>() {

        @Throws(IOException::class, XmlPullParserException::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int, environment: XmlEnvironment?): ExtensionElement {

            val mentions: MutableList<Mention> = ArrayList<Mention>()
            var tag = parser.getName()
            var eventType = parser.getEventType()
            while (eventType !== XmlPullParser.Event.END_DOCUMENT) {

                if (tag != null && eventType !== XmlPullParser.Event.END_ELEMENT) {
                    if ("jid" == tag) {
                        // A missing size or pos attribute defaults to 0, and a value that is not a
                        // decimal integer makes toInt throw NumberFormatException out of parse;
                        // for example <jid pos='6' size='10'>user@host</jid> gives
                        // Mention(user@host, 6, 10).
                        val sizeStr: String? = parser.getAttributeValue("", "size")
                        val size: Int
                        var pos: Int = 0
                        if (sizeStr != null) {
                            size = sizeStr.toInt()
                        } else size = 0

                        val posStr: String? = parser.getAttributeValue("", "pos")
                        if (posStr != null) {
                            pos = posStr.toInt()
                        }

                        // nextText consumes the jid text and leaves the parser on the jid end tag,
                        // so the advance below moves past it.
                        var jid = parser.nextText()

                        mentions.add(Mention(jid, pos, size))
                    }
                }

                parser.next()
                tag = parser.getName()
                eventType = parser.getEventType()

                if (tag != null) {
                    if (tag.length != 0) {
                        // Only the local name is compared, not the namespace.
                        if (tag == "mention" && eventType === XmlPullParser.Event.END_ELEMENT) {
                            break
                        }
                    }
                }
            }

            return MentionExtension(mentions)
        }
    }


    // ---------------------------------------------
    // region ExtensionElement

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    /**
     * Writes pos from each mention's start and size from its length, escaping only the jid text;
     * an empty list yields an empty mention element that still carries its namespace.
     */
    override fun toXML(enclosingNamespace: XmlEnvironment?): CharSequence {
        return "<$ELEMENT xmlns='$NAMESPACE'>" +
            mentions.joinToString("") { mention -> "<jid pos='${mention.start}' size='${mention.length}'>" + StringUtils.escapeForXml(mention.jid.toString()) + "</jid>" } +
            "</$ELEMENT>"
    }

    // endregion

}
