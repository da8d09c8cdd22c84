/*
 * Reads a forwarded element of the supervision:0 namespace. The element can carry a PBX
 * supervision payload, a call-service payload and a delay stamp. Provider scans the element's
 * events and hands each recognised child to its own parser: SupervisionPbxExtension.Provider,
 * CallServiceExtension.Provider or Smack's DelayInformationProvider. toXML returns an empty
 * string, so none of this content is written back.
 */
package com.torvitec.infra.xmpp.packetextension.supervision

import com.torvitec.infra.xmpp.packetextension.callservice.CallServiceExtension

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smackx.delay.packet.DelayInformation
import org.jivesoftware.smackx.delay.provider.DelayInformationProvider

class SupervisionForwardedExtension(supervision: SupervisionPbxExtension?, callService: CallServiceExtension?, delayInformation: DelayInformation?) : ExtensionElement {

    val pbxSupervision: SupervisionPbxExtension?
    @JvmField
    val callService: CallServiceExtension?
    val delayInformation: DelayInformation?

    init {
        this.pbxSupervision = supervision
        this.callService = callService
        this.delayInformation = delayInformation
    }

    override fun getElementName(): String {
        return SupervisionForwardedExtension.ELEMENT
    }

    override fun getNamespace(): String {
        return SupervisionForwardedExtension.NAMESPACE
    }

    override fun toXML(environment: XmlEnvironment?): CharSequence {
        return ""
    }

    class Provider : ExtensionElementProvider<SupervisionForwardedExtension>() {

        override fun parse(parser: XmlPullParser, i: Int, environment: XmlEnvironment?): SupervisionForwardedExtension {
            var name = parser.getName()

            var eventType = parser.getEventType()

            var supervision: SupervisionPbxExtension? = null
            var delayInformation: DelayInformation? = null
            var callService: CallServiceExtension? = null
            while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (name != null && name!!.length != 0) {
                    // Only the element name is compared, so any child named supervision is handed
                    // to the PBX variant, whatever its namespace.
                    if (SupervisionPbxExtension.ELEMENT!!.equals(name!!)) {
                        val supervisionProvider = SupervisionPbxExtension.Provider()
                        supervision = supervisionProvider.parseSupervisionPbx(parser)
                    } else if ("callservice".equals(name!!)) {
                        val callServiceProvider = CallServiceExtension.Provider()
                        callService = callServiceProvider.parseCallService(parser)
                    } else if ("delay".equals(name!!)) {
                        // The depth and environment given to this provider are passed on unchanged
                        // to the delay parser.
                        delayInformation = DelayInformationProvider.INSTANCE.parse(parser, i, environment)
                    }
                }

                parser.next()
                name = parser.getName()
                eventType = parser.getEventType()
                // Stops on the forwarded end tag.
                if (name != null && name!!.length != 0 && name!!.equals(SupervisionForwardedExtension.ELEMENT!!)) {
                    if (eventType == XmlPullParser.Event.END_ELEMENT) {
                        break
                    }
                }
            }
            // A delay child is required; without one the whole parse ends in an exception, even if
            // supervision or callservice were found. Those two may stay null.
            if (delayInformation == null) {
                throw UninitializedPropertyAccessException("lateinit property delay has not been initialized")
            }
            return SupervisionForwardedExtension(supervision, callService, delayInformation)
        }
    }

    companion object {
        const val NAMESPACE = "urn:xmpp:supervision:0"
        const val ELEMENT = "forwarded"
    }
}
