/*
 * Jingle IQ stanza that JingleUtils fills from SDP and turns back into SDP. Session attributes are
 * plain fields, which getIQChildElementBuilder writes in a fixed order. It then writes the group,
 * the contents and the optional children. Contents live in a copy-on-write list, so the media
 * setter, getContentType and serialization iterate a snapshot even if a content is added
 * meanwhile.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension
import com.torvitec.infra.xmpp.packetextension.initiation.ConferencePacketExtension

import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList

import org.jivesoftware.smack.packet.IQ

/**
 * The Jingle IQ (XEP-0166): action, session id, initiator and responder, contents, and the optional
 * reason, session info, grouping, conference and replaces children.
 */
class JingleIQ : IQ(ELEMENT, NAMESPACE) {

    @JvmField
    var action: JingleAction? = null

    @JvmField
    var sid: String? = null

    @JvmField
    var initiator: String? = null

    @JvmField
    var responder: String? = null

    /**
     * Written as extra jingle attributes, and only when set; the same holds for confId.
     */
    @JvmField
    var localType: String? = null

    @JvmField
    var confId: String? = null

    @JvmField
    var reason: ReasonPacketExtension? = null

    var sessionInfo: SessionInfoPacketExtension? = null

    @JvmField
    var groupId: GroupPacketExtension? = null

    @JvmField
    var conferenceId: ConferencePacketExtension? = null

    @JvmField
    var replacesId: ReplacesPacketExtension? = null

    /**
     * Call-shift element sent with a replacing session-initiate (carries the "callShift" flag).
     */
    @JvmField
    var callExtension: AbstractPacketExtension? = null

    @JvmField
    val contents: MutableList<ContentPacketExtension> = CopyOnWriteArrayList()

    /**
     * Media name of the contents, for candidates of room calls; setting it renames every content.
     */
    var media: String? = null
        set(value) {
            field = value
            // Setting null removes the name attribute from every content, since setAttribute drops
            // null values. Contents added after the set are not renamed.
            contents.forEach { it.setAttribute(value, "name") }
        }

    fun addContent(content: ContentPacketExtension) {
        contents.add(content)
    }

    fun getReplaces(): ReplacesPacketExtension? = replacesId

    /**
     * "sharing", "video", "audio+video" or "audio", from the names and media of the contents.
     */
    fun getContentType(): String {
        // Each content adds its name, or its description's media when it has no name. Contents
        // named audio and video give "audio+video", and a content named sharing wins over all
        // others.
        val medias = contents.map { content ->
            content.getName() ?: content.getFirstChildOfType(RtpDescriptionPacketExtension::class.java)?.getMedia()
        }
        return when {
            "sharing" in medias -> "sharing"
            "video" in medias && "audio" in medias -> "audio+video"
            "video" in medias -> "video"
            else -> "audio"
        }
    }

    /**
     * Attributes come first, then the closing bracket, then the children: group, contents, reason,
     * session info, conference, replaces and call extension. Null optional children are skipped.
     */
    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        xml.optAttribute("action", action?.toString())
        xml.optAttribute("initiator", initiator)
        xml.optAttribute("responder", responder)
        xml.optAttribute("sid", sid)
        xml.optAttribute("localType", localType)
        xml.optAttribute("confId", confId)
        xml.rightAngleBracket()
        xml.optAppend(groupId)
        xml.append(contents)
        xml.optAppend(reason)
        xml.optAppend(sessionInfo)
        xml.optAppend(conferenceId)
        xml.optAppend(replacesId)
        // The call extension is skipped when it is the very same object as replacesId, so that
        // element is not written twice.
        if (callExtension !== replacesId) xml.optAppend(callExtension)
        return xml
    }

    companion object {
        const val ELEMENT = "jingle"
        const val NAMESPACE = "urn:xmpp:jingle:1"

        /**
         * One SecureRandom shared by generateSid. Masking with Long.MAX_VALUE clears the sign bit,
         * so the sid is a hex string of at most 16 digits with no minus sign.
         */
        private val random = SecureRandom()

        /**
         * A new random session id.
         */
        @JvmStatic
        fun generateSid(): String = java.lang.Long.toHexString(random.nextLong() and Long.MAX_VALUE)
    }
}
