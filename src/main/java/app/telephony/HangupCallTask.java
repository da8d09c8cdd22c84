/*
 * Ends one call session tracked by the call manager. If a peer session exists for the call's sid,
 * a Jingle terminate with reason SUCCESS goes to the call's origin. Otherwise, unless the call is
 * a media pillar one, the pending proposal is retracted with a message that carries the sid. After
 * that, only this call's entries are dropped when other calls remain, and releaseCall is used when
 * it is the last one. Nothing happens for a null session or for one that is no longer in the
 * manager's calls list.
 */
package app.telephony;

import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.infra.xmpp.packetextension.initiation.RetractPacketExtension;
import com.torvitec.infra.xmpp.packetextension.jingle.Reason;

import app.rtc.stats.CallSession;
import app.rtc.stats.PeerSession;
import logging.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.packet.id.StandardStanzaIdSource;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public final class HangupCallTask implements Runnable {

    public final CallSession session;
    public final CallManager manager;

    public HangupCallTask(CallManager manager, CallSession session) {
        this.session = session;
        this.manager = manager;
    }

    @Override
    public final void run() {

        CallManager callManager = manager;
        CopyOnWriteArrayList<CallSession> callList = callManager.calls;
        Logger.info("TelephonyMgr", "Hangup call");

        CallSession currentCall = session;
        if (currentCall != null) {
            String sid = currentCall.sid;
            // The membership check turns a second hangup for an already removed call into a no-op.
            if (callList.contains(currentCall)) {
                PeerSession peerSession = callManager.getPeerSession(sid);
                if (peerSession != null) {
                    callManager.sendTerminate(currentCall.origin, sid,
                            Reason.SUCCESS);
                } else if (!currentCall.isMediapillar()) {
                    // No session yet: retract the pending proposal
                    String recipient = currentCall.peer.getJid();
                    StanzaBuilder message = StanzaBuilder.buildMessage(
                            StandardStanzaIdSource.DEFAULT.getNewStanzaId());
                    Jid recipientJid = null;
                    try {
                        recipientJid = JidCreate.from(recipient);
                    } catch (XmppStringprepException e) {
                        // an unparsable recipient leaves the message without a "to"
                    }
                    message = (MessageBuilder) message.to(recipientJid);
                    RetractPacketExtension retract = new RetractPacketExtension();
                    // The sid goes into the retract's id attribute, which is the same attribute
                    // JingleMessageTask reads from an incoming retract.
                    retract.setAttribute(sid, "id");
                    callManager.sendMessage(((MessageBuilder) message.addExtension(retract)).build());
                }

                // With two or more calls, only the peer session is removed, or the call session
                // when no peer session exists. When this is the only call, releaseCall is used
                // instead.
                if (callList.size() > 1) {
                    if (peerSession != null) {
                        callManager.removePeerSession(peerSession);
                    } else {
                        callManager.removeCallSession(currentCall);
                    }
                } else {
                    callManager.releaseCall();
                }
            }
        }
    }
}
