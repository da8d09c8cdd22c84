/*
 * Finds one peer session in the manager's list and ends it. A Jingle terminate goes to the peer's
 * remote JID, and the session is then removed through the manager. The flags pick the target,
 * checked in this order: sharing, then activeSpeaker, and otherwise a distant video session. If
 * nothing matches, nothing is sent or removed.
 */
package app.telephony;

import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.infra.xmpp.packetextension.jingle.Reason;

import app.rtc.stats.PeerSession;

import java.util.concurrent.CopyOnWriteArrayList;

public final class RemoveParticipantTask implements Runnable {

    public final boolean sharing;
    public final CallManager manager;
    public final String streamId;
    public final boolean activeSpeaker;
    public final boolean leaveStage;

    public RemoveParticipantTask(boolean sharing, CallManager manager, String streamId,
                                 boolean activeSpeaker, boolean leaveStage) {
        this.sharing = sharing;
        this.manager = manager;
        this.streamId = streamId;
        this.activeSpeaker = activeSpeaker;
        this.leaveStage = leaveStage;
    }

    @Override
    public final void run() {

        CallManager callManager = manager;
        CopyOnWriteArrayList<PeerSession> peerSessions = callManager.peerSessions;

        PeerSession peer = null;

        // Sharing and distant video sessions must match streamId against participantId, so a null
        // streamId finds nothing. An active speaker session matches on type alone, and the first
        // one in list order wins.
        if (sharing) {
            for (PeerSession p : peerSessions) {
                if ((p.mediaType == PeerSession.CallMediaType.SHARING) && (streamId != null) &&
                        streamId.equals(p.participantId)) {
                    peer = p;
                    break;
                }
            }
        } else if (activeSpeaker) {
            for (PeerSession p : peerSessions) {
                if (p.mediaType == PeerSession.CallMediaType.ACTIVE_SPEAKER) {
                    peer = p;
                    break;
                }
            }
        } else {
            for (PeerSession p : peerSessions) {
                if (p.mediaType == PeerSession.CallMediaType.DISTANT_VIDEO && (streamId != null) &&
                        streamId.equals(p.participantId)) {
                    peer = p;
                    break;
                }
            }
        }

        if (peer != null) {
            String sessionId = peer.sessionId;
            String origin = peer.remoteJid;
            // leaveStage only changes the reason sent, LEAVE_STAGE instead of SUCCESS. Removal
            // happens either way.
            if (leaveStage) {
                callManager.sendTerminate(origin, sessionId, Reason.LEAVE_STAGE);
            } else {
                callManager.sendTerminate(origin, sessionId, Reason.SUCCESS);
            }
            callManager.removePeerSession(peer);
        }
    }
}
