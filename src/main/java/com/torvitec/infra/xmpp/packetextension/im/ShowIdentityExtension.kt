/*
 * Adds an empty show-identity element in the urn:xmpp:hints namespace to a stanza. The class holds
 * no state: toXML writes the self-closing element, and the Provider returns a fresh instance.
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
 * &lt;show-identity xmlns='urn:xmpp:hints' /&gt;
</pre> *
 */
class ShowIdentityExtension : ExtensionElement {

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
        const val ELEMENT = "show-identity"
        const val NAMESPACE = "urn:xmpp:hints"
    }

    class Provider : ExtensionElementProvider<ExtensionElement>() {
        /**
         * Nothing is read from the parser, so any attributes or child content of the element are
         * ignored.
         */
        override fun parse(parser: XmlPullParser, initialDepth: Int, environment: XmlEnvironment?): ExtensionElement {
            return ShowIdentityExtension()
        }
    }
}
