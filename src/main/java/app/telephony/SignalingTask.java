package app.telephony;

import androidx.emoji2.text.EmojiCompatInitializer;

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
 * connection, any other value loads emoji metadata.
 */
public final class SignalingTask implements Runnable {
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
                PeerSession peerSession = callManager.getPeerSession(jingleIQ.sid);
                // Candidates for an unknown session are dropped.
                if (peerSession == null) {
                    return;
                }
                PeerConnection peerConnection = peerSession.peerConnection;
                JingleUtils jingleUtils = JingleUtils.INSTANCE;
                SessionDescription remoteDescription = peerConnection.getRemoteDescription();
                jingleUtils.getClass();
                int mLineIndex = JingleUtils.getMLineIndex(remoteDescription, str);
                // -1 means the media id was not found in the remote description, so the local
                // description is searched instead.
                if (mLineIndex == -1) {
                    mLineIndex = JingleUtils.getMLineIndex(peerConnection.getLocalDescription(), str);
                }
                StringBuilder builder = new StringBuilder();
                Iterator it = jingleIQ.contents.iterator();
                // All candidates from every content are joined into one string and added as a
                // single IceCandidate.
                while (it.hasNext()) {
                    IceUdpTransportPacketExtension iceUdpTransportPacketExtension = ((ContentPacketExtension) it.next()).getFirstChildOfType(IceUdpTransportPacketExtension.class);
                    if (iceUdpTransportPacketExtension != null) {
                        CopyOnWriteArrayList copyOnWriteArrayList = iceUdpTransportPacketExtension.candidates;
                        if (!(copyOnWriteArrayList == null)) {
                            Iterator it2 = copyOnWriteArrayList.iterator();
                            while (it2.hasNext()) {
                                JingleUtils.INSTANCE.getClass();
                                JingleUtils.appendCandidate(builder, iceUdpTransportPacketExtension, (CandidatePacketExtension) it2.next(), "");
                            }
                        }
                    }
                }
                String candidateLines = builder.toString();
                od.l_2.d(candidateLines, "toString(...)");
                peerConnection.addIceCandidate(new IceCandidate(str, mLineIndex, candidateLines));
                return;
            default:
                EmojiCompatInitializer.b_2 loader = (EmojiCompatInitializer.b_2) this.target;
                androidx.emoji2.text.d_2.i_2 callback = (androidx.emoji2.text.d_2.i_2) this.firstArg;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.secondArg;
                try {
                    androidx.emoji2.text.d_2.c_2 config = androidx.emoji2.text.a_2.a(loader.a);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    androidx.emoji2.text.g_2.b_2 metadataLoader = (androidx.emoji2.text.g_2.b_2) config.a;
                    // The executor is set under the loader's lock so other threads see it
                    // consistently.
                    synchronized (metadataLoader.d) {
                        metadataLoader.f = threadPoolExecutor;
                    }
                    config.a.a(new androidx.emoji2.text.e_2(callback, threadPoolExecutor));
                    return;
                } catch (Throwable th) {
                    callback.a(th);
                    threadPoolExecutor.shutdown();
                    return;
                }
        }
    }
}
