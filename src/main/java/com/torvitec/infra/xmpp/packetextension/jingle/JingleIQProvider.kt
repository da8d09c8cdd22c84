/*
 * Registers Smack extension providers for Jingle child elements when constructed, then turns a
 * <jingle> IQ into a JingleIQ. parse reads the attributes of the opening tag first, while the
 * parser still sits on it. It then pulls events until the closing </jingle>, handing known child
 * elements to their own parsers and mapping session-info elements to a SessionInfoType. The
 * registrations go into ProviderManager's static tables, so they reach every parse of those
 * element and namespace pairs, not only this provider's.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.DefaultPacketExtensionProvider
import com.torvitec.infra.xmpp.packetextension.initiation.ConferencePacketExtension

import logging.Logger

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IqData
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.IqProvider
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.xml.XmlPullParser

/**
 * The provider that deals with parsing IQ stanzas containing Jingle extensions.
 */
class JingleIQProvider: IqProvider<IQ>() {

    /**
     * Each construction registers the same element and namespace pairs again.
     */
    init {

        // Add subtype extension provider
        ProviderManager.addExtensionProvider(GroupPacketExtension.ELEMENT, GroupPacketExtension.NAMESPACE, DefaultPacketExtensionProvider(GroupPacketExtension::class.java))
        ProviderManager.addExtensionProvider(ContentPacketExtension.ELEMENT, GroupPacketExtension.NAMESPACE, DefaultPacketExtensionProvider(ContentPacketExtension::class.java))
        ProviderManager.addExtensionProvider("description", "urn:xmpp:jingle:apps:rtp:1", DefaultPacketExtensionProvider(RtpDescriptionPacketExtension::class.java))
        ProviderManager.addExtensionProvider("payload-type", "urn:xmpp:jingle:apps:rtp:1", DefaultPacketExtensionProvider(PayloadTypePacketExtension::class.java))
        ProviderManager.addExtensionProvider("rtcp-fb", "urn:xmpp:jingle:apps:rtp:rtcp-fb:0", DefaultPacketExtensionProvider(RtcpFbPacketExtension::class.java))
        ProviderManager.addExtensionProvider("rtcp-mux", "urn:xmpp:jingle:apps:rtp:1", DefaultPacketExtensionProvider(RtcpMuxExtension::class.java))
        ProviderManager.addExtensionProvider("parameter", "urn:xmpp:jingle:apps:rtp:1", DefaultPacketExtensionProvider(ParameterPacketExtension::class.java))
        ProviderManager.addExtensionProvider("rtp-hdrext", "urn:xmpp:jingle:apps:rtp:rtp-hdrext:0", DefaultPacketExtensionProvider(RTPHdrExtPacketExtension::class.java))

        ProviderManager.addExtensionProvider("transport", IceUdpTransportPacketExtension.NAMESPACE, DefaultPacketExtensionProvider(IceUdpTransportPacketExtension::class.java))
        ProviderManager.addExtensionProvider(CandidatePacketExtension.ELEMENT, IceUdpTransportPacketExtension.NAMESPACE, DefaultPacketExtensionProvider(CandidatePacketExtension::class.java))
        ProviderManager.addExtensionProvider(DtlsFingerprintPacketExtension.ELEMENT, DtlsFingerprintPacketExtension.NAMESPACE, DefaultPacketExtensionProvider(DtlsFingerprintPacketExtension::class.java))
        ProviderManager.addExtensionProvider("ssrc-group", "urn:xmpp:jingle:apps:rtp:ssma:0", DefaultPacketExtensionProvider(SsrcGroupPacketExtension::class.java))
        ProviderManager.addExtensionProvider("source", "urn:xmpp:jingle:apps:rtp:ssma:0", DefaultPacketExtensionProvider(SourcePacketExtension::class.java))
        // "parameter" is registered a second time under the ssma namespace, so the same class
        // parses parameter elements in both namespaces.
        ProviderManager.addExtensionProvider("parameter", "urn:xmpp:jingle:apps:rtp:ssma:0", DefaultPacketExtensionProvider(ParameterPacketExtension::class.java))
        ProviderManager.addExtensionProvider("simulcast", "urn:xmpp:jingle:apps:rtp:sim:0", DefaultPacketExtensionProvider(SimulcastPacketExtension::class.java))
        ProviderManager.addExtensionProvider("rid", "urn:xmpp:jingle:apps:rtp:rid:0", DefaultPacketExtensionProvider(RidPacketExtension::class.java))
        ProviderManager.addExtensionProvider(BandwidthPacketExtension.ELEMENT, "urn:xmpp:jingle:apps:rtp:1", DefaultPacketExtensionProvider(BandwidthPacketExtension::class.java))
    }

    /**
     * Called with the parser on the opening <jingle> tag and returns only after reaching its end
     * tag, so the caller resumes past the whole element.
     */
    override fun parse(parser: XmlPullParser, initialDepth: Int, iqData: IqData, xmlEnvironment: XmlEnvironment): IQ {

        val jingleIQ = JingleIQ()

        // Retrieve <jingle> attributes
        val actionAttr: String = parser.getAttributeValue("", "action")
        // Compares each JingleAction's toString with the attribute. A value that matches no entry
        // throws IllegalArgumentException and aborts the whole parse.
        val action = JingleAction.entries.find { it.toString() == actionAttr }
                ?: throw IllegalArgumentException("$actionAttr is not a valid jingle action")
        jingleIQ.action = action
        // An absent optional attribute leaves its field null.
        jingleIQ.initiator = parser.getAttributeValue("", "initiator")
        jingleIQ.responder = parser.getAttributeValue("", "responder")
        jingleIQ.sid = parser.getAttributeValue("", "sid")
        jingleIQ.localType = parser.getAttributeValue("", "localType")
        jingleIQ.confId = parser.getAttributeValue("", "confId")

        // Loop until </jingle>
        var done = false

        while (!done) {

            // Name and namespace are read after next(), so on an END_ELEMENT event they describe
            // the closing tag, which the loop's end check relies on.
            val eventType = parser.next()
            val elementName = parser.name
            val namespace = parser.namespace

            if (eventType == XmlPullParser.Event.START_ELEMENT) {

                // A child parser that throws is only logged, and the loop carries on, so the IQ is
                // still returned without that child.
                try {

                    // Creates specific IQs elements
                    when (elementName) {
                        "reason" -> jingleIQ.reason = ReasonProvider.parseReasonPacketExtension(parser)
                        "replaces" -> jingleIQ.replacesId = DefaultPacketExtensionProvider(ReplacesPacketExtension::class.java).parseExtension(parser)
                        // Only the last group, reason, replaces or conference element is kept,
                        // because each assignment replaces the one before. Content elements
                        // accumulate instead.
                        GroupPacketExtension.ELEMENT -> jingleIQ.groupId = DefaultPacketExtensionProvider(GroupPacketExtension::class.java).parseExtension(parser)
                        "conference" -> jingleIQ.conferenceId = DefaultPacketExtensionProvider(ConferencePacketExtension::class.java).parseExtension(parser)
                        "content" -> jingleIQ.addContent(DefaultPacketExtensionProvider(ContentPacketExtension::class.java).parseExtension(parser))
                    }

                } catch (e: Exception) {
                    // Logged at debug level, so parse failures of children are easy to miss.
                    Logger.d(TAG, "Impossible to parse extension", e)
                }

                // Creates specific SessionInfo
                if (namespace == "urn:xmpp:jingle:apps:rtp:info:1") {

                    Logger.e(TAG, "session-info elementName: $elementName")

                    // An element name not in SessionInfoType is skipped.
                    when (val type = SessionInfoType.entries.find { it.name == elementName } ?: continue) {

                        SessionInfoType.refer -> jingleIQ.sessionInfo = ReferSessionInfoPacketExtension.Provider.parseReferSessionInfo(parser, xmlEnvironment)
                        SessionInfoType.slowlink -> {
                            val direction = parser.getAttributeValue("", "direction")
                            val media = parser.getAttributeValue("", "media")

                            // Both attributes are required. If either is missing or empty,
                            // sessionInfo is not set for this element.
                            if (direction.isNullOrEmpty() || media.isNullOrEmpty()) {
                                Logger.w(TAG, "Error parsing slowlink, direction or media is empty")
                            } else {
                                // valueOf throws for an unknown name. This code is outside the try
                                // above, so the exception leaves parse.
                                val slowLinkDirection = SlowLinkSessionInfoPacketExtension.SlowLinkDirection.valueOf(direction)
                                val slowLinkMedia = SlowLinkSessionInfoPacketExtension.SlowLinkMedia.valueOf(media)
                                jingleIQ.sessionInfo = SlowLinkSessionInfoPacketExtension(type)
                            }
                        }
                        else -> jingleIQ.sessionInfo = SessionInfoPacketExtension(type)
                    }

                }
            }

            // End loop on </jingle>
            if (eventType == XmlPullParser.Event.END_ELEMENT && parser.name == "jingle") {
                // Ends on the first </jingle> end tag the parser reaches.
                done = true
            }
        }

        // Returns the JingleIQ even when some children failed to parse and were skipped.
        return jingleIQ
    }

    companion object {
        /**
         * Tag passed to every Logger call in this class.
         */
        private const val TAG = "JingleIQProvider"
    }
}
