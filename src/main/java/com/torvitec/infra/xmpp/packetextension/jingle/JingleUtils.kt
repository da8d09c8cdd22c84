/*
 * Translates between Jingle IQ trees and WebRTC SDP text in both directions.
 * createSessionDescription walks a received JingleIQ and writes SDP for the remote side, one
 * m-section per content. addContents does the reverse, parsing a local SDP line by line into
 * contents, descriptions and transports. Trickled candidates travel apart: createCandidateIq wraps
 * one IceCandidate in a transport-info IQ, and appendCandidate writes a candidate element as an
 * SDP line. getMLineIndex maps a mid to its m-line, and getLoggableDescription masks addresses
 * before logging unless fullLogEnabled allows them.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import org.jivesoftware.smack.packet.IQ
import privacy.SdpCleaner
import org.jxmpp.jid.impl.JidCreate
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

/**
 * Conversions between Jingle RTP/ICE-UDP contents (XEP-0167, 0176, 0293, 0294, 0320, 0338, 0339)
 * and SDP session descriptions.
 */
object JingleUtils {

    private const val RTP_NS = "urn:xmpp:jingle:apps:rtp:1"

    /**
     * Builds the SDP of a received offer or answer. [type] is an [SessionDescription.Type] name or
     * its canonical form; [outgoing] says whether this side initiated the session (then the remote
     * description is the responder's).
     */
    @JvmStatic
    fun createSessionDescription(jingleIQ: JingleIQ, type: String, outgoing: Boolean): SessionDescription {
        val sdp = StringBuilder()
        // Session-level lines come first: version, origin, empty session name and timing, then the
        // optional group line and msid-semantic.
        sdp.append("v=0\r\n")
        // The origin id is the sid's hashCode masked to an unsigned 32-bit value, so a hashCode of
        // -1 becomes 4294967295. A null sid falls back to "0", whose hashCode is 48.
        sdp.append("o=- ").append((jingleIQ.sid ?: "0").hashCode().toLong() and 0xffffffffL).append(" 2 IN IP4 0.0.0.0\r\n")
        sdp.append("s=-\r\n")
        sdp.append("t=0 0\r\n")
        val group = jingleIQ.groupId
        // The group line lists the names of the group's content children in order, with BUNDLE as
        // the default semantics. For example, contents named audio and video give "a=group:BUNDLE
        // audio video".
        if (group != null) {
            val mids = group.getChildExtensions().mapNotNull { (it as? ContentPacketExtension)?.getName() }
            sdp.append("a=group:").append(group.getAttributeAsString("semantics") ?: "BUNDLE")
            mids.forEach { sdp.append(' ').append(it) }
            sdp.append("\r\n")
        }
        sdp.append("a=msid-semantic: WMS *\r\n")
        for (content in jingleIQ.contents) {
            appendMedia(sdp, content, outgoing)
        }
        // The type matches an enum name ignoring case, or the canonical lowercase form, so
        // "ANSWER" and "answer" both give ANSWER. Any other value falls back to OFFER.
        val sdpType = SessionDescription.Type.values().firstOrNull {
            it.name.equals(type, ignoreCase = true) || it.canonicalForm() == type
        } ?: SessionDescription.Type.OFFER
        return SessionDescription(sdpType, sdp.toString())
    }

    private fun appendMedia(sdp: StringBuilder, content: ContentPacketExtension, outgoing: Boolean) {
        val description = content.getFirstChildOfType(RtpDescriptionPacketExtension::class.java)
        val transport = content.getFirstChildOfType(IceUdpTransportPacketExtension::class.java)
        // Media falls back to the content name, then to "audio", while mid prefers the content
        // name. A content named "0" with audio media gives "m=audio" and "a=mid:0".
        val media = description?.getMedia() ?: content.getName() ?: "audio"
        val mid = content.getName() ?: media
        val payloads = description?.getChildExtensionsOfType(PayloadTypePacketExtension::class.java).orEmpty()
        sdp.append("m=").append(media).append(" 9 UDP/TLS/RTP/SAVPF")
        // Payload ids are listed in child order: ids 111 and 0 give "m=audio 9 UDP/TLS/RTP/SAVPF
        // 111 0".
        payloads.forEach { sdp.append(' ').append(it.getAttributeAsString("id")) }
        sdp.append("\r\n")
        sdp.append("c=IN IP4 0.0.0.0\r\n")
        sdp.append("a=rtcp:9 IN IP4 0.0.0.0\r\n")
        if (transport != null) {
            transport.getAttributeAsString("ufrag")?.let { sdp.append("a=ice-ufrag:").append(it).append("\r\n") }
            transport.getAttributeAsString("pwd")?.let { sdp.append("a=ice-pwd:").append(it).append("\r\n") }
            // The fingerprint line joins the hash attribute and the trimmed text, as in
            // "a=fingerprint:sha-256 AB:CD". The setup role is read from the same element.
            transport.getFirstChildOfType(DtlsFingerprintPacketExtension::class.java)?.let { fingerprint ->
                sdp.append("a=fingerprint:").append(fingerprint.getAttributeAsString("hash")).append(' ')
                    .append(fingerprint.text?.trim()).append("\r\n")
                fingerprint.getAttributeAsString("setup")?.let { sdp.append("a=setup:").append(it).append("\r\n") }
            }
        }
        sdp.append("a=mid:").append(mid).append("\r\n")
        description?.getChildExtensionsOfType(RTPHdrExtPacketExtension::class.java)?.forEach {
            sdp.append("a=extmap:").append(it.getAttributeAsString("id")).append(' ').append(it.getAttributeAsString("uri")).append("\r\n")
        }
        sdp.append("a=").append(direction(content.getSenders(), outgoing)).append("\r\n")
        // A single rtcp-mux line is written when either the description or the transport carries
        // the element.
        if (description?.getFirstChildOfType(RtcpMuxExtension::class.java) != null ||
            transport?.getFirstChildOfType(RtcpMuxExtension::class.java) != null) {
            sdp.append("a=rtcp-mux\r\n")
        }
        for (payload in payloads) {
            val id = payload.getAttributeAsString("id")
            sdp.append("a=rtpmap:").append(id).append(' ').append(payload.getAttributeAsString("name"))
                .append('/').append(payload.getAttributeAsString("clockrate"))
            // Channels appear only when present and not "1": opus with clockrate 48000 and
            // channels 2 gives "a=rtpmap:111 opus/48000/2", and a mono payload ends at the
            // clockrate.
            payload.getAttributeAsString("channels")?.takeIf { it != "1" }?.let { sdp.append('/').append(it) }
            sdp.append("\r\n")
            // One line per feedback child, with the subtype only when set: type nack with subtype
            // pli on payload 96 gives "a=rtcp-fb:96 nack pli".
            payload.getChildExtensionsOfType(RtcpFbPacketExtension::class.java).forEach { fb ->
                sdp.append("a=rtcp-fb:").append(id).append(' ').append(fb.getAttributeAsString("type"))
                fb.getAttributeAsString("subtype")?.let { sdp.append(' ').append(it) }
                sdp.append("\r\n")
            }
            // All parameters of a payload share one fmtp line joined by ";", as in "a=fmtp:111
            // minptime=10;useinbandfec=1". No line is written when there are none.
            val parameters = payload.getChildExtensionsOfType(ParameterPacketExtension::class.java)
            if (parameters.isNotEmpty()) {
                sdp.append("a=fmtp:").append(id).append(' ')
                sdp.append(parameters.joinToString(";") { "${it.getAttributeAsString("name")}=${it.getAttributeAsString("value")}" })
                sdp.append("\r\n")
            }
        }
        // Each SSRC group lists its semantics and member ssrcs, as in "a=ssrc-group:FID 1111
        // 2222".
        description?.getChildExtensionsOfType(SsrcGroupPacketExtension::class.java)?.forEach { group ->
            sdp.append("a=ssrc-group:").append(group.getAttributeAsString("semantics"))
            group.getChildExtensionsOfType(SourcePacketExtension::class.java).forEach { sdp.append(' ').append(it.getAttributeAsString("ssrc")) }
            sdp.append("\r\n")
        }
        // Each source parameter gets its own ssrc line, with the value after a colon only when
        // set: "a=ssrc:1111 cname:x".
        description?.getChildExtensionsOfType(SourcePacketExtension::class.java)?.forEach { source ->
            val ssrc = source.getAttributeAsString("ssrc")
            source.getChildExtensionsOfType(ParameterPacketExtension::class.java).forEach {
                sdp.append("a=ssrc:").append(ssrc).append(' ').append(it.getAttributeAsString("name"))
                it.getAttributeAsString("value")?.let { value -> sdp.append(':').append(value) }
                sdp.append("\r\n")
            }
        }
        // Candidates come last, written by appendCandidate with the "a=" prefix.
        transport?.candidates?.forEach { appendCandidate(sdp, transport, it, "a=") }
    }

    /**
     * The SDP direction of the remote description: "senders" names the Jingle role that sends, and
     * the remote side is the responder when this side initiated.
     */
    private fun direction(senders: ContentPacketExtension.SendersEnum, outgoing: Boolean): String {
        // When this side initiated, senders=responder means the remote only sends, giving
        // sendonly, and senders=initiator gives recvonly. Both and none map the same way for
        // either role.
        val remoteRole = if (outgoing) ContentPacketExtension.SendersEnum.responder else ContentPacketExtension.SendersEnum.initiator
        return when (senders) {
            ContentPacketExtension.SendersEnum.both -> "sendrecv"
            ContentPacketExtension.SendersEnum.none -> "inactive"
            remoteRole -> "sendonly"
            else -> "recvonly"
        }
    }

    /**
     * Appends one candidate line ("candidate:..." after [prefix]) ended by CRLF.
     */
    @JvmStatic
    fun appendCandidate(builder: StringBuilder, transport: IceUdpTransportPacketExtension, candidate: CandidatePacketExtension, prefix: String) {
        // Fields keep SDP candidate order. Foundation 1, component 1, udp, priority 100, IP, port
        // 5000 and type host give "candidate:1 1 udp 100 IP 5000 typ host".
        builder.append(prefix).append("candidate:")
            .append(candidate.getAttributeAsString("foundation")).append(' ')
            .append(candidate.getAttributeAsString("component")).append(' ')
            .append(candidate.getAttributeAsString("protocol")).append(' ')
            .append(candidate.getAttributeAsString("priority")).append(' ')
            .append(candidate.getAttributeAsString("ip")).append(' ')
            .append(candidate.getAttributeAsString("port")).append(" typ ")
            .append(candidate.getAttributeAsString("type"))
        // Optional fields follow in a fixed order, each only when its attribute exists. The ufrag
        // comes from the transport, so every candidate of one transport carries the same ufrag.
        candidate.getAttributeAsString("rel-addr")?.let { builder.append(" raddr ").append(it) }
        candidate.getAttributeAsString("rel-port")?.let { builder.append(" rport ").append(it) }
        candidate.getAttributeAsString("tcptype")?.let { builder.append(" tcptype ").append(it) }
        candidate.getAttributeAsString("generation")?.let { builder.append(" generation ").append(it) }
        transport.getAttributeAsString("ufrag")?.let { builder.append(" ufrag ").append(it) }
        builder.append("\r\n")
    }

    /**
     * The description for the log, its addresses masked unless full logs are allowed.
     */
    @JvmStatic
    fun getLoggableDescription(sdp: SessionDescription): String {
        // The full text is kept only when fullLogEnabled returns true. Otherwise every ADDRESS
        // match becomes SdpCleaner.MASK, and the type prefix is kept either way.
        val full = fullLogEnabled()
        val text = if (full) sdp.description else ADDRESS.replace(sdp.description, SdpCleaner.MASK)
        return "${sdp.type}: $text"
    }

    /** Whether the logs may show the addresses (the app's full-log setting: CallManager points it at the config store). */
    @JvmStatic
    var fullLogEnabled: () -> Boolean = { false }

    /**
     * Three alternatives: compressed IPv6 containing "::", with lookarounds so a match cannot
     * start or end inside a longer hex-and-colon run. Then dotted IPv4 with one to three digits
     * per octet, and uncompressed IPv6 with three to eight groups.
     */
    private val ADDRESS = Regex("(?<![0-9a-fA-F:])(?:(?:[0-9a-fA-F]{1,4}:){1,7}|:):(?:[0-9a-fA-F]{1,4}(?::[0-9a-fA-F]{1,4}){0,6})?(?![0-9a-fA-F:])|\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b|\\b(?:[0-9a-fA-F]{1,4}:){2,7}[0-9a-fA-F]{1,4}\\b")

    /**
     * Index of the m-line whose mid is [mid], or -1.
     */
    @JvmStatic
    fun getMLineIndex(sdp: SessionDescription?, mid: String?): Int {
        // The index starts at -1 and counts m-lines, so the first section is 0. In "m=audio,
        // a=mid:a, m=video, a=mid:v", mid v gives 1. Both CRLF and bare LF line ends are accepted.
        if (sdp == null) return -1
        var index = -1
        for (line in sdp.description.split("\r\n", "\n")) {
            if (line.startsWith("m=")) index++
            if (line == "a=mid:$mid") return index
        }
        return -1
    }

    /**
     * A transport-info IQ carrying one local candidate, addressed to [jid].
     */
    @JvmStatic
    fun createCandidateIq(jid: String, candidate: IceCandidate, creator: ContentPacketExtension.CreatorEnum): JingleIQ {
        // Builds a set IQ with one content named after the candidate's sdpMid and created by
        // creator, holding one ICE-UDP transport. Sid, initiator and responder are not set here.
        val iq = JingleIQ()
        iq.type = IQ.Type.set
        iq.to = JidCreate.from(jid)
        iq.action = JingleAction.TRANSPORT_INFO
        val content = ContentPacketExtension()
        content.setAttribute(creator.name, "creator")
        content.setAttribute(candidate.sdpMid, "name")
        val transport = IceUdpTransportPacketExtension()
        // Any "a=" and "candidate:" prefixes are stripped before splitting on spaces, so the
        // fields begin with the foundation.
        val fields = candidate.sdp.trim().removePrefix("a=").removePrefix("candidate:").split(' ')
        // Fewer than eight fields give no candidate, which leaves the transport empty.
        parseCandidate(fields)?.let { transport.addChildExtension(it) }
        // The ufrag is the token after a "ufrag" keyword, taken only when that keyword is not the
        // last field.
        fields.indexOf("ufrag").takeIf { it >= 0 && it + 1 < fields.size }?.let { transport.setAttribute(fields[it + 1], "ufrag") }
        content.addChildExtension(transport)
        iq.addContent(content)
        return iq
    }

    private fun parseCandidate(fields: List<String>): CandidatePacketExtension? {
        // Fields 0 to 5 are foundation, component, protocol, priority, ip and port. Field 6 is the
        // "typ" keyword and field 7 the type, hence the minimum of eight. The protocol is
        // lowercased, so "UDP" becomes "udp".
        if (fields.size < 8) return null
        val candidate = CandidatePacketExtension()
        candidate.setAttribute(fields[0], "foundation")
        candidate.setAttribute(fields[1], "component")
        candidate.setAttribute(fields[2].lowercase(), "protocol")
        candidate.setAttribute(fields[3], "priority")
        candidate.setAttribute(fields[4], "ip")
        candidate.setAttribute(fields[5], "port")
        candidate.setAttribute(fields[7], "type")
        // Remaining fields are read as key/value pairs from index 8. Unknown keys such as ufrag
        // are skipped together with their values, and a trailing key without a value is dropped.
        var i = 8
        while (i + 1 < fields.size) {
            when (fields[i]) {
                "raddr" -> candidate.setAttribute(fields[i + 1], "rel-addr")
                "rport" -> candidate.setAttribute(fields[i + 1], "rel-port")
                "generation" -> candidate.setAttribute(fields[i + 1], "generation")
                "tcptype" -> candidate.setAttribute(fields[i + 1], "tcptype")
            }
            i += 2
        }
        // network is always "1", and id is the hex hashCode of the rejoined fields, so the same
        // candidate text always gets the same id.
        candidate.setAttribute("1", "network")
        candidate.setAttribute(Integer.toHexString(fields.joinToString(" ").hashCode()), "id")
        return candidate
    }

    /**
     * Fills [jingleIQ] with the contents (and the BUNDLE group) of a local SDP; [creator] is the
     * Jingle role of the side that created the contents, [initiator] whether this side initiated.
     */
    @JvmStatic
    fun addContents(jingleIQ: JingleIQ, sdp: SessionDescription, creator: ContentPacketExtension.CreatorEnum, initiator: Boolean) {
        // One pass over the lines, with the current content, description and transport as state.
        // Lines before the first m-line are session-level, and later lines apply to the latest
        // m-section.
        var content: ContentPacketExtension? = null
        var description: RtpDescriptionPacketExtension? = null
        var transport: IceUdpTransportPacketExtension? = null
        // Session-level ICE credentials and fingerprint are held here and copied into each
        // transport that a later m-line creates.
        var sessionUfrag: String? = null
        var sessionPwd: String? = null
        var sessionFingerprint: DtlsFingerprintPacketExtension? = null
        // Both maps hold only the current section's entries, keyed by payload id and ssrc. They
        // are cleared at each m-line, so rtpmap, fmtp, rtcp-fb and ssrc lines bind only within
        // their own section.
        val payloads = LinkedHashMap<String, PayloadTypePacketExtension>()
        val sources = LinkedHashMap<String, SourcePacketExtension>()
        for (line in sdp.description.split("\r\n", "\n")) {
            // The value is the text after the first colon: "a=ice-ufrag:abcd" gives "abcd", and a
            // line without a colon gives an empty value.
            val value = line.substringAfter(':', "")
            when {
                // "a=group:BUNDLE 0 1" gives a group with semantics BUNDLE and two name-only
                // contents. Their namespace is null, so they carry no xmlns of their own.
                line.startsWith("a=group:") -> {
                    val parts = line.removePrefix("a=group:").split(' ')
                    val group = GroupPacketExtension()
                    group.setAttribute(parts[0], "semantics")
                    parts.drop(1).forEach { mid ->
                        group.addChildExtension(ContentPacketExtension().also { it.setNamespace(null); it.setAttribute(mid, "name") })
                    }
                    jingleIQ.groupId = group
                }
                // "m=video 9 UDP/TLS/RTP/SAVPF 96 97" starts a content named video, renamed by a
                // later a=mid line. Its description has media video and payloads 96 and 97, the
                // tokens after the third. The content is added to the IQ at once and filled by the
                // lines that follow.
                line.startsWith("m=") -> {
                    val parts = line.removePrefix("m=").split(' ')
                    payloads.clear()
                    sources.clear()
                    content = ContentPacketExtension().also {
                        it.setAttribute(creator.name, "creator")
                        it.setAttribute(parts[0], "name")
                    }
                    description = RtpDescriptionPacketExtension().also { it.setAttribute(parts[0], "media") }
                    transport = IceUdpTransportPacketExtension().also { t ->
                        sessionUfrag?.let { t.setAttribute(it, "ufrag") }
                        sessionPwd?.let { t.setAttribute(it, "pwd") }
                        // Each transport gets its own copy of the session fingerprint, so a
                        // section's setup or fingerprint line changes only that section.
                        sessionFingerprint?.let { t.addChildExtension(copyFingerprint(it)) }
                    }
                    parts.drop(3).forEach { id ->
                        val payload = PayloadTypePacketExtension()
                        payload.setAttribute(id, "id")
                        payloads[id] = payload
                        description!!.addChildExtension(payload)
                    }
                    content!!.addChildExtension(description!!)
                    content!!.addChildExtension(transport!!)
                    jingleIQ.addContent(content!!)
                }
                // Before the first m-line the transport is null, so the value is stored as
                // session-level; later the current transport's value is overwritten.
                line.startsWith("a=ice-ufrag:") -> if (transport == null) sessionUfrag = value else transport!!.setAttribute(value, "ufrag")
                line.startsWith("a=ice-pwd:") -> if (transport == null) sessionPwd = value else transport!!.setAttribute(value, "pwd")
                // "sha-256 AB:CD" splits into hash sha-256 and text AB:CD. A section-level
                // fingerprint replaces the one copied from the session.
                line.startsWith("a=fingerprint:") -> {
                    val fingerprint = DtlsFingerprintPacketExtension()
                    fingerprint.setAttribute(value.substringBefore(' '), "hash")
                    fingerprint.text = value.substringAfter(' ')
                    if (transport == null) sessionFingerprint = fingerprint else {
                        transport!!.getFirstChildOfType(DtlsFingerprintPacketExtension::class.java)?.let { transport!!.removeChildExtension(it) }
                        transport!!.addChildExtension(fingerprint)
                    }
                }
                line.startsWith("a=setup:") -> {
                    // Setup goes on the current transport's fingerprint, or on the session
                    // fingerprint before any m-line. A setup line seen before any fingerprint is
                    // dropped.
                    val fingerprint = transport?.getFirstChildOfType(DtlsFingerprintPacketExtension::class.java) ?: sessionFingerprint
                    fingerprint?.setAttribute(value, "setup")
                }
                line.startsWith("a=mid:") -> content?.setAttribute(value, "name")
                line == "a=sendrecv" -> content?.setAttribute(ContentPacketExtension.SendersEnum.both.name, "senders")
                line == "a=inactive" -> content?.setAttribute(ContentPacketExtension.SendersEnum.none.name, "senders")
                // sendonly means this side sends, so senders names this side's role: initiator
                // when initiator is true, responder otherwise. recvonly names the other role.
                line == "a=sendonly" -> content?.setAttribute(if (initiator) "initiator" else "responder", "senders")
                line == "a=recvonly" -> content?.setAttribute(if (initiator) "responder" else "initiator", "senders")
                line == "a=rtcp-mux" -> description?.addChildExtension(RtcpMuxExtension())
                // "a=extmap:3/sendrecv urn:x" gives id 3, with the direction suffix dropped, and
                // uri urn:x.
                line.startsWith("a=extmap:") -> description?.addChildExtension(RTPHdrExtPacketExtension().also {
                    it.setAttribute(value.substringBefore(' ').substringBefore('/'), "id")
                    it.setAttribute(value.substringAfter(' ').substringBefore(' '), "uri")
                })
                // An rtpmap for an id not on the m-line is ignored. "111 opus/48000/2" sets name,
                // clockrate and channels, and a missing channel count becomes "1".
                line.startsWith("a=rtpmap:") -> payloads[value.substringBefore(' ')]?.let { payload ->
                    val codec = value.substringAfter(' ').split('/')
                    payload.setAttribute(codec[0], "name")
                    payload.setAttribute(codec.getOrNull(1), "clockrate")
                    payload.setAttribute(codec.getOrNull(2) ?: "1", "channels")
                }
                // Parameters are split on ";" and trimmed, and pieces without "=" are dropped, so
                // "111 minptime=10;useinbandfec=1" adds two.
                line.startsWith("a=fmtp:") -> payloads[value.substringBefore(' ')]?.let { payload ->
                    value.substringAfter(' ').split(';').filter { it.contains('=') }.forEach { parameter ->
                        payload.addChildExtension(ParameterPacketExtension().also {
                            it.setAttribute(parameter.substringBefore('=').trim(), "name")
                            it.setAttribute(parameter.substringAfter('=').trim(), "value")
                        })
                    }
                }
                // With "*", the same feedback element is attached to every payload already seen in
                // the section. "96 nack pli" goes on payload 96 only.
                line.startsWith("a=rtcp-fb:") -> {
                    val parts = value.split(' ')
                    val fb = RtcpFbPacketExtension()
                    fb.setAttribute(parts.getOrNull(1), "type")
                    fb.setAttribute(parts.getOrNull(2), "subtype")
                    if (parts[0] == "*") payloads.values.forEach { it.addChildExtension(fb) } else payloads[parts[0]]?.addChildExtension(fb)
                }
                // "FID 1111 2222" gives a group with semantics FID and two sources holding only
                // their ssrc.
                line.startsWith("a=ssrc-group:") -> {
                    val parts = value.split(' ')
                    description?.addChildExtension(SsrcGroupPacketExtension().also { group ->
                        group.setAttribute(parts[0], "semantics")
                        parts.drop(1).forEach { ssrc -> group.addChildExtension(SourcePacketExtension().also { it.setAttribute(ssrc, "ssrc") }) }
                    })
                }
                // The first line for an ssrc creates its source under the description, and later
                // lines reuse it. "1111 cname:x" adds cname=x, and "1111 foo" adds a name-only
                // parameter.
                line.startsWith("a=ssrc:") -> {
                    val ssrc = value.substringBefore(' ')
                    val attribute = value.substringAfter(' ')
                    val source = sources.getOrPut(ssrc) {
                        SourcePacketExtension().also { it.setAttribute(ssrc, "ssrc"); description?.addChildExtension(it) }
                    }
                    source.addChildExtension(ParameterPacketExtension().also {
                        it.setAttribute(attribute.substringBefore(':'), "name")
                        if (attribute.contains(':')) it.setAttribute(attribute.substringAfter(':'), "value")
                    })
                }
                // Candidates attach to the current transport, so a candidate line before any
                // m-line is dropped.
                line.startsWith("a=candidate:") -> transport?.let { t ->
                    parseCandidate(line.removePrefix("a=candidate:").split(' '))?.let { t.addChildExtension(it) }
                }
            }
        }
    }

    /**
     * Copies every attribute and the text into a new element. The names come from
     * getAttributeNames, so the source's lock is not held while the copy is written.
     */
    private fun copyFingerprint(fingerprint: DtlsFingerprintPacketExtension) = DtlsFingerprintPacketExtension().also { copy ->
        fingerprint.getAttributeNames().forEach { copy.setAttribute(fingerprint.getAttributeAsString(it), it) }
        copy.text = fingerprint.text
    }
}
