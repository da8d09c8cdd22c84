/*
 * Generic Smack provider that builds an AbstractPacketExtension tree by reflection and recursion.
 * parseExtension copies the start tag's attributes, then reads events up to the element's own end
 * tag. Each child goes to whatever provider ProviderManager holds for its name and namespace, and
 * children without one are skipped.
 */
package com.torvitec.infra.xmpp.packetextension

import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.xml.XmlPullParser

/**
 * Parses an element into an [AbstractPacketExtension] subclass (built through its no-argument
 * constructor): its attributes, its text and the children that have a registered provider; other
 * children are skipped.
 */
class DefaultPacketExtensionProvider<C : AbstractPacketExtension>(private val extensionClass: Class<C>) :
    ExtensionElementProvider<C>() {

    override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): C =
        parseExtension(parser)

    /**
     * Starts on the element's start tag and returns on its end tag.
     */
    fun parseExtension(parser: XmlPullParser): C {
        // extensionClass must have a no-argument constructor; the reflective call throws
        // otherwise.
        val extension = extensionClass.getDeclaredConstructor().newInstance()
        // Depth of this element's start tag; only the end tag at this depth ends the loop, because
        // child providers consume their own end tags.
        val depth = parser.depth
        for (i in 0 until parser.attributeCount) {
            extension.setAttribute(parser.getAttributeValue(i), parser.getAttributeName(i))
        }
        while (true) {
            when (parser.next()) {
                XmlPullParser.Event.START_ELEMENT -> {
                    val provider = ProviderManager.getExtensionProvider(parser.name, parser.namespace)
                    if (provider == null) {
                        skip(parser)
                    } else {
                        extension.addChildExtension(provider.parse(parser))
                    }
                }
                // Each text event replaces text, so the element keeps the last run of text it
                // read.
                XmlPullParser.Event.TEXT_CHARACTERS -> extension.text = parser.text
                XmlPullParser.Event.END_ELEMENT -> if (parser.depth == depth) return extension
                XmlPullParser.Event.END_DOCUMENT -> return extension
                else -> {}
            }
        }
    }

    /**
     * Consumes events up to and including the unknown child's own end tag, found by its depth.
     */
    private fun skip(parser: XmlPullParser) {
        val depth = parser.depth
        while (!(parser.next() == XmlPullParser.Event.END_ELEMENT && parser.depth == depth)) {
            // skip the unknown child
        }
    }
}
