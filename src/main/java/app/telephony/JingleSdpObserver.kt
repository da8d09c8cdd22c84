/*
 * Bridges WebRTC SDP callbacks to Jingle signalling. When the peer connection creates an offer or
 * answer, this observer sets it as the local description. Only after that set succeeds does it
 * build a Jingle IQ and submit it to the executor, which sends it through the call manager. The
 * localPending flag ties the two callbacks together, so a set-success that does not follow a local
 * set through this observer triggers no send.
 */
package app.telephony

import app.rtc.stats.PeerSession
import com.torvitec.infra.manager.webrtc.CallManager
import com.torvitec.infra.xmpp.packetextension.jingle.ContentPacketExtension
import com.torvitec.infra.xmpp.packetextension.jingle.JingleAction
import com.torvitec.infra.xmpp.packetextension.jingle.JingleIQ
import com.torvitec.infra.xmpp.packetextension.jingle.JingleUtils
import logging.Logger
import org.jivesoftware.smack.packet.IQ
import org.jxmpp.jid.impl.JidCreate
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import java.util.concurrent.ExecutorService

/**
 * Applies a description created by the peer connection as the local one and, once it is set,
 * sends it to the peer as a Jingle IQ of [action] (none for a description that needs no reply).
 */
class JingleSdpObserver(
    private val manager: CallManager,
    private val peerSession: PeerSession,
    private val action: JingleAction?,
    private val executor: ExecutorService,
) : SdpObserver {

    @Volatile
    private var localPending = false

    override fun onCreateSuccess(sdp: SessionDescription) {
        // Raised before setLocalDescription so the matching onSetSuccess knows it follows a local
        // set.
        localPending = true
        peerSession.peerConnection.setLocalDescription(this, sdp)
    }

    override fun onSetSuccess() {
        if (!localPending) return
        localPending = false
        val description = peerSession.peerConnection.localDescription ?: return
        // A null action means the description is applied but nothing is sent.
        val jingleAction = action ?: return
        // The IQ is built and sent on the executor, so the send does not run inside the WebRTC
        // callback.
        executor.submit { manager.sendIq(createIq(jingleAction, description)) }
    }

    override fun onCreateFailure(error: String?) {
        Logger.error(TAG, "Create SDP failed for ${peerSession.sessionId}: $error")
    }

    override fun onSetFailure(error: String?) {
        // Cleared so that a later, unrelated set-success cannot send a description that failed to
        // apply.
        localPending = false
        Logger.error(TAG, "Set SDP failed for ${peerSession.sessionId}: $error")
    }

    private fun createIq(jingleAction: JingleAction, description: SessionDescription): JingleIQ {
        val outgoing = peerSession.callSession.outgoing
        val iq = JingleIQ()
        iq.type = IQ.Type.set
        // A missing remote JID leaves the recipient unset.
        iq.to = peerSession.remoteJid?.let { JidCreate.from(it) }
        iq.action = jingleAction
        iq.sid = peerSession.sessionId
        val own = manager.xmppConnection?.user?.toString()
        // Our own JID fills the initiator slot for an outgoing call and the responder slot for an
        // incoming one.
        if (outgoing) iq.initiator = own else iq.responder = own
        JingleUtils.addContents(iq, description, ContentPacketExtension.CreatorEnum.initiator, outgoing)
        return iq
    }

    companion object {
        private const val TAG = "TelephonyMgr"
    }
}
