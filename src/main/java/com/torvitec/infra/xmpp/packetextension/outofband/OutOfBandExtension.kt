/*
 * Carries file metadata (url, mime type, filename, size and duration) plus an index and a count in
 * an out-of-band x element. The Provider reads index and count from the opening x tag's attributes
 * and each other value from its child element's text. It stops at the closing x tag or at the end
 * of the document. toXML writes the attributes first, then only the children whose values are set.
 */
package com.torvitec.infra.xmpp.packetextension.outofband

import org.jivesoftware.smack.util.StringUtils
import java.io.IOException
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException

/**
 * Out of band extension witch exchange file metadata
 *
 */

class OutOfBandExtension(val url: String, val mime: String? = null, val filename: String? = null, val size: Long = -1,  val duration: Float,   val index: Int = 1, val count: Int = 1) : ExtensionElement {

    // ---------------------------------------------
    // region Provider
    class Provider : ExtensionElementProvider<ExtensionElement>() {

        @Throws(IOException::class, XmlPullParserException::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment): ExtensionElement {

            // Values used when a tag is missing: index becomes 0 here rather than the
            // constructor's 1, count stays 1, and the strings stay empty.
            var index: Int = 0
            var count: Int = 1
            var url: String = ""
            var mime: String = ""
            var size: String = ""
            var filename: String = ""
            var duration = 0f

            var tag = parser.getName()
            var eventType = parser.getEventType()
            while (eventType !== XmlPullParser.Event.END_DOCUMENT) {

                if (tag != null && !tag.isEmpty()) {
                    // Every event with a non-empty name reaches this when; the x branch reads the
                    // attributes of the tag the parser is on, and each child branch calls
                    // nextText, which leaves the parser on that child's end tag.
                    when (tag) {
                        "x" -> {
                            val indexStr: String? = parser.getAttributeValue("", "index")
                            if (indexStr != null) {
                                // Non-integer index or count text makes toInt throw
                                // NumberFormatException out of parse.
                                index = indexStr.toInt()
                            }

                            val countStr: String? = parser.getAttributeValue("", "count")
                            if (countStr != null) {
                                count = countStr.toInt()
                            }
                        }

                        "url" -> {
                            url = parser.nextText()
                        }

                        "mime" -> {
                            mime = parser.nextText()
                        }

                        "size" -> {
                            size = parser.nextText()
                        }

                        "filename" -> {
                            filename = parser.nextText()
                        }

                        "duration" -> {
                            val durationElem: String? = parser.nextText()
                            if (durationElem != null && durationElem.isNotEmpty()) {
                                // A comma is accepted as the decimal separator, so 1,5 becomes
                                // 1.5f.
                                duration = durationElem.replace(",", ".").toFloat()
                            }
                        }
                    }
                }

                parser.next()
                tag = parser.getName()
                eventType = parser.getEventType()

                if (tag != null) {
                    if (tag.length != 0) {
                        // The check runs after each advance, so the opening x tag at the start is
                        // still read before the closing one ends the loop.
                        if (tag == "x" && eventType === XmlPullParser.Event.END_ELEMENT) {
                            break
                        }
                    }
                }
            }
            // A missing size element gives 0L rather than the constructor's -1, so toXML later
            // writes <size>0</size>; non-numeric text makes toLong throw NumberFormatException.
            val sizeNumber = if (size != null && size.length > 0) size.toLong() else 0L
            return OutOfBandExtension(url = url, mime = mime, filename = filename, size =  sizeNumber ,duration = duration, index = index, count = count)
        }
    }

    // endregion


    // ---------------------------------------------
    // region ExtensionElement

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    /**
     * Example: index 2, count 3, url u, size 2048, duration 1.5 and empty mime and filename give
     * <x xmlns='jabber:x:oob' index='2'
     * count='3'><url>u</url><size>2048</size><duration>1.5</duration></x>; size is dropped only
     * when negative and duration only when not above zero.
     */
    override fun toXML(enclosingNamespace: XmlEnvironment): CharSequence {

        val xml = StringBuilder()

        xml.append("<$ELEMENT xmlns='$NAMESPACE' index='$index' count='$count'>")

        if (!url.isNullOrEmpty()) {
            xml.append("<url>" + StringUtils.escapeForXml(url) + "</url>")
        }

        if (!filename.isNullOrEmpty()) {
            xml.append("<filename>" + StringUtils.escapeForXml(filename!!) + "</filename>")
        }

        if (!mime.isNullOrEmpty()) {
            xml.append("<mime>" + StringUtils.escapeForXml(mime!!) + "</mime>")
        }

        if (size >= 0) {
            xml.append("<size>" + size + "</size>")
        }

        if (duration > 0) {
            xml.append("<duration>" + duration + "</duration>")
        }
        xml.append("</" + ELEMENT + ">")

        return xml.toString()
    }

    // endregion

    companion object {
        // Extension properties
        const val ELEMENT = "x"
        const val NAMESPACE = "jabber:x:oob"
    }

}
