/*
 * Marks a message as modified with an empty modified element in the urn:xmpp:message-correct:0
 * namespace. The class holds no state: toXML writes the self-closing element, and the Provider
 * returns a fresh instance.
 */
package com.torvitec.infra.xmpp.packetextension.im

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.util.XmlStringBuilder
import org.jivesoftware.smack.xml.XmlPullParser

/**
 * <p>Example XML:</p>
 * <pre>
 * &lt;modified xmlns='urn:xmpp:message-correct:0' /&gt;
</pre> *
 */
class ImModifiedExtension : ExtensionElement {

    override fun getElementName(): String? {
        return ELEMENT
    }

    override fun getNamespace(): String? {
        return NAMESPACE
    }

    /**
     * The enclosing namespace argument is not passed to the builder.
     */
    override fun toXML(enclosingNamespace: XmlEnvironment?): CharSequence? {
        val xml = XmlStringBuilder(this)
        xml.closeEmptyElement()
        return xml
    }

    companion object {
        const val ELEMENT = "modified"
        const val NAMESPACE = "urn:xmpp:message-correct:0"
    }

    class Provider : ExtensionElementProvider<ExtensionElement>() {
        /**
         * Nothing is read from the parser, so any attributes or child content of the element are
         * ignored.
         */
        override fun parse(parser: XmlPullParser, initialDepth: Int, environment: XmlEnvironment?): ExtensionElement {
            return ImModifiedExtension()
        }
    }
}
