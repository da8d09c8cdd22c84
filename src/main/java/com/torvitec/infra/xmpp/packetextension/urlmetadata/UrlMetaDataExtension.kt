/*
 * Carries link-preview data (a url, a title, a description and an image url) as a Smack extension
 * element. toXML writes the four values as single-quoted attributes of one empty element, and the
 * nested Provider reads them back from those same attributes. The parser walks events from its
 * current position until it reaches the closing url-metadata tag or the end of the document,
 * filling a fresh instance as it goes. Read and parse errors are logged and not rethrown, so a
 * caller always gets an instance, with any unread fields left empty.
 */
package com.torvitec.infra.xmpp.packetextension.urlmetadata

import app.prefs.LogUtils
import java.io.IOException
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParser.Event
import org.jivesoftware.smack.xml.XmlPullParserException
import org.jivesoftware.smack.util.StringUtils

class UrlMetaDataExtension (
    var url: String = "",
    var title: String = "",
    var description: String = "",
    var imageUrl: String = ""
) : ExtensionElement {
    override fun getNamespace(): String = NAMESPACE

    override fun getElementName(): String = ELEMENT

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        // Each value is escaped for an apostrophe-quoted attribute, matching the quote style of
        // the template below, so an apostrophe inside a title cannot end its attribute early.
        val escapedUrl = StringUtils.escapeForXmlAttributeApos(url)
        val escapedDescription = StringUtils.escapeForXmlAttributeApos(description)
        val escapedTitle = StringUtils.escapeForXmlAttributeApos(title)
        val escapedImageUrl = StringUtils.escapeForXmlAttributeApos(imageUrl)
        return "<$ELEMENT url='$escapedUrl' description='$escapedDescription' title='$escapedTitle' image='$escapedImageUrl' xmlns='$NAMESPACE' />"
    }

    class Provider : ExtensionElementProvider<UrlMetaDataExtension?>() {
        override fun parse(parser: XmlPullParser,
                           initialDepth: Int,
                           xmlEnvironment: XmlEnvironment?): UrlMetaDataExtension {
            val extension = UrlMetaDataExtension()
            try {
                var elemName = parser.name
                var eventType = parser.eventType
                while (eventType != Event.END_DOCUMENT) {
                    // End tags are skipped here, so only a start tag named url-metadata supplies
                    // attribute values.
                    if (elemName != null && elemName.isNotEmpty() && eventType != Event.END_ELEMENT) {
                        when (elemName) {
                            "url-metadata" -> {
                                // An absent attribute becomes an empty string, which keeps every
                                // field non-null after parsing.
                                extension.url = parser.getAttributeValue(null, "url") ?: ""
                                extension.title = parser.getAttributeValue(null, "title") ?: ""
                                extension.imageUrl = parser.getAttributeValue(null, "image") ?: ""
                                extension.description = parser.getAttributeValue(null, "description") ?: ""
                            }
                        }
                    }
                    parser.next()
                    elemName = parser.name
                    eventType = parser.eventType
                    // The check runs after advancing, so the loop stops on the closing
                    // url-metadata tag without reading it.
                    if (elemName != null && elemName.isNotEmpty() && elemName == "url-metadata" && eventType == Event.END_ELEMENT) {
                        break
                    }
                }
            } catch (e: XmlPullParserException) {
                // On failure the extension filled so far is still returned below, after the
                // message is logged.
                LogUtils.logWithTag("UrlMetaDataExtension; XmlPullParserException ", e.message, "UrlMetaDataExtension")
            } catch (e: IOException) {
                LogUtils.logWithTag("UrlMetaDataExtension; IOException ", e.message, "UrlMetaDataExtension")
            }
            return extension
        }
    }

    companion object {
        const val ELEMENT = "url-metadata"
        const val NAMESPACE = "urn:xmpp:message-urlmetadata"
    }
}
