/*
 * Parses an XML element into a caller-chosen AbstractPacketExtension subclass by reflection, first
 * copying its attributes and then walking child events until the matching end tag. The text-only
 * children displayname, callernumber and callId are built here directly. Other children go to
 * whatever provider ProviderManager has registered for their name and namespace, which recurses
 * when that provider is another InitiationPacketExtensionProvider. Any exception is logged and
 * gives null rather than a partial extension.
 */
package com.torvitec.infra.xmpp.packetextension.initiation

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension
import com.torvitec.infra.xmpp.packetextension.DefaultPacketExtensionProvider
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.xml.XmlPullParser
import logging.Logger

class InitiationPacketExtensionProvider<C : AbstractPacketExtension>(val extensionClass : Class<C>) : ExtensionElementProvider<ExtensionElement>() {


    /**
     * extensionClass must have a no-argument constructor; otherwise newInstance throws, the catch
     * logs it, and parse returns null.
     */
    override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment): ExtensionElement? {
        try {
            val extension = extensionClass.getDeclaredConstructor().newInstance()
            // With no attributes the range is 0..-1, which is empty, so nothing is copied.
            for (i in 0..(parser.attributeCount - 1)) {
                val attributeName = parser.getAttributeName(i)
                extension.addAttribute(parser.getAttributeValue(i), attributeName)
            }
            var flag = false
            while (!flag) {
                val event = parser.next()
                val name = parser.name
                val ns = parser.namespace
                Logger.info(TAG, "Will parse $name ns=$ns class=${extension.javaClass.simpleName}")
                if (event == XmlPullParser.Event.START_ELEMENT)
                    // These three classes take a constructor argument, so they are built here from
                    // nextText, which also moves the parser to the child's end tag.
                    when (name) {
                        "displayname" -> { extension.addExtension(DisplayNamePacketExtension(parser.nextText())) }
                        "callernumber" -> { extension.addExtension(CallerNumberPacketExtension(parser.nextText())) }
                        "callId" -> { extension.addExtension(CallIdPacketExtension(parser.nextText()))}

                        else -> {
                            val provider = ProviderManager.getExtensionProvider(name, ns)
                            if (provider is DefaultPacketExtensionProvider)
                                extension.addExtension(provider.parseExtension(parser))
                            else if (provider is InitiationPacketExtensionProvider<*>)
                                // The nested provider consumes events up to its own end tag, so
                                // this loop resumes after that child.
                                extension.addExtension(provider.parse(parser) as ExtensionElement)
                            else Logger.warning(
                                    TAG,
                                    "Could not add a provider for element $name from namespace $ns"
                            )
                        }
                    }

                // The loop ends only on an end tag named like this extension, so the end tags of
                // other children keep it going.
                if (event == XmlPullParser.Event.END_ELEMENT
                        && parser.name == extension.elementName) flag = true
                // Each text event here overwrites extension.text, so the last chunk read is the
                // one kept.
                if (event == XmlPullParser.Event.TEXT_CHARACTERS) extension.text = parser.text

                Logger.info(TAG, "Done parsing $name")
            }
            return extension
        } catch (e: Exception) {
            Logger.error(TAG, "Error while parsing initiation message", e)
        }

        return null
    }

    companion object {
        private const val TAG = "InitiationPacketExtensionProvider"
    }
}
