/*
 * Holds a target and two arguments as plain Objects and casts them in run according to kind, so
 * callers must pair each kind with matching types or a ClassCastException follows. For kind 0 the
 * target is a CallManager, the first argument a JingleIQ and the second the sdpMid string. The
 * peer session is looked up by the IQ's sid, the m-line index is resolved from the session
 * descriptions, and each transport candidate becomes a WebRTC IceCandidate. Any other kind does
 * nothing.
 */
package app.telephony;


import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.infra.xmpp.packetextension.jingle.CandidatePacketExtension;
import com.torvitec.infra.xmpp.packetextension.jingle.ContentPacketExtension;
import com.torvitec.infra.xmpp.packetextension.jingle.IceUdpTransportPacketExtension;
import com.torvitec.infra.xmpp.packetextension.jingle.JingleIQ;
import com.torvitec.infra.xmpp.packetextension.jingle.JingleUtils;

import app.rtc.stats.PeerSession;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Runnable whose behaviour is picked by kind: 0 applies remote ICE candidates to a peer
 * connection.
 */
public final class SignalingTask implements Runnable {
    /**
     * Selects the branch in run; only 0 has an effect.
     */
    public final int kind;
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;

    public SignalingTask(Object target, Object firstArg, Object secondArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override // java.lang.Runnable
    public void run() {
        switch (this.kind) {
            case 0:
                CallManager callManager = (CallManager) this.target;
                JingleIQ jingleIQ = (JingleIQ) this.firstArg;
                String str = (String) this.secondArg;
                // With no peer session for the IQ's sid, the candidates are dropped.
                PeerSession peerSession = callManager.getPeerSession(jingleIQ.sid);
                if (peerSession == null) {
                    return;
                }
                PeerConnection peerConnection = peerSession.getPeerConnection();
                JingleUtils jingleUtils = JingleUtils.INSTANCE;
                SessionDescription remoteDescription = peerConnection.getRemoteDescription();
                jingleUtils.getClass();
                // The index is searched by sdpMid in the remote description first; -1 means not
                // found there, so the local description is tried next.
                int mLineIndex = JingleUtils.getMLineIndex(remoteDescription, str);
                if (mLineIndex == -1) {
                    mLineIndex = JingleUtils.getMLineIndex(peerConnection.getLocalDescription(), str);
                }
                StringBuilder builder = new StringBuilder();
                Iterator it = jingleIQ.contents.iterator();
                // Every candidate from every content is added as its own IceCandidate.
                while (it.hasNext()) {
                    IceUdpTransportPacketExtension iceUdpTransportPacketExtension = ((ContentPacketExtension) it.next()).getFirstChildOfType(IceUdpTransportPacketExtension.class);
                    if (iceUdpTransportPacketExtension != null) {
                        CopyOnWriteArrayList copyOnWriteArrayList = iceUdpTransportPacketExtension.candidates;
                        if (copyOnWriteArrayList != null) {
                            Iterator it2 = copyOnWriteArrayList.iterator();
                            while (it2.hasNext()) {
                                // One builder is reused, so it is cleared before each candidate;
                                // otherwise each line would also carry the earlier candidates'
                                // text.
                                builder.setLength(0);
                                JingleUtils.appendCandidate(builder, iceUdpTransportPacketExtension, (CandidatePacketExtension) it2.next(), "");
                                // All candidates share the same sdpMid and m-line index, whichever
                                // content they came from.
                                peerConnection.addIceCandidate(new IceCandidate(str, mLineIndex, builder.toString()));
                            }
                        }
                    }
                }
                return;
            default:
                // the other kinds were emoji2's own background loader (EmojiCompatInitializer), merged
                // into this class by the build; the library runs it itself
                return;
        }
    }
}
