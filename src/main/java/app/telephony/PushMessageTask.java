/*
 * Handles one call-signalling push message (propose, retract, reject, accept or event_ringing) by
 * building the matching XMPP initiation extension for the CallManager. A propose is not acted on
 * at once: it is stored in pendingProposals under its sid, then the XMPP session is brought up or
 * its authenticated callback replayed. Retract, reject and accept go straight to the manager's
 * handlers, and their sid is added to handledSids so a later propose for that sid is dropped.
 * Nothing happens without an XMPP session, a sid or a call resource.
 */
package app.telephony;

import android.util.Pair;

import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.infra.xmpp.packetextension.initiation.AcceptPacketExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.CallIdPacketExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.CallerNumberPacketExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.DisplayNamePacketExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.MediaPillarPacketExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.ProposePacketExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.RejectPacketExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.RetractPacketExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.UnifiedPlanPacketExtension;
import com.torvitec.infra.xmpp.packetextension.jingle.RtpDescriptionPacketExtension;

import app.xmpp.XmppSession;
import infrastructure.Infrastructure;
import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.text.StringsKt;

public final class PushMessageTask implements Runnable {
    public final String callId;
    public final String callResource;
    public final String callerNumber;
    public final String displayName;
    /**
     * from and callResource are joined as "from/resource" to address the peer for queued proposals
     * and for accepts.
     */
    public final String from;
    public final CallManager manager;
    public final String sid;
    public final String type;
    public final String unifiedPlanFlag;
    public final String mediaList;

    public PushMessageTask(String type, String from, String callResource, String sid, CallManager callManager, String unifiedPlanFlag, String mediaList, String callerNumber, String displayName, String callId) {
        this.type = type;
        this.from = from;
        this.callResource = callResource;
        this.sid = sid;
        this.manager = callManager;
        this.unifiedPlanFlag = unifiedPlanFlag;
        this.mediaList = mediaList;
        this.callerNumber = callerNumber;
        this.displayName = displayName;
        this.callId = callId;
    }

    @Override // java.lang.Runnable
    public void run() {
        CallManager callManager = this.manager;
        // Sids already settled by retract, reject or accept; shared with the CallManager and used
        // to drop late proposes.
        ArrayList<String> arrayList = callManager.handledSids;
        XmppSession xmppSession = Infrastructure.InstanceHolder.getInstance().getXmppConnection();
        // Without an XMPP session the message is dropped before it is even logged.
        if (xmppSession == null) {
            return;
        }
        Logger.info("TelephonyMgr", "Received push message: " + this.type + " from " + this.from + "/" + this.callResource);
        String sidValue = this.sid;
        // The sid and resource checks run before the type is examined, so they gate every message
        // type.
        if (sidValue == null || sidValue.length() == 0) {
            Logger.warn("TelephonyMgr", "sid is empty => ignore propose");
            return;
        }
        String resource = this.callResource;
        if (resource == null || resource.length() == 0) {
            Logger.warn("TelephonyMgr", "call-resource is empty => ignore propose");
            return;
        }
        String messageType = this.type;
        if ("propose".equals(messageType)) {
            HashMap<String, Pair<String, ProposePacketExtension>> hashMap = callManager.pendingProposals;
            // Duplicate checks run in order: settled sids, then queued proposals, then live calls;
            // the first two return at once.
            if (arrayList.contains(this.sid)) {
                Logger.info("TelephonyMgr", "Ignoring propose since received after accept or retract");
                return;
            } else if (hashMap.containsKey(this.sid)) {
                Logger.info("TelephonyMgr", "Ignoring propose since already received");
                return;
            } else if (callManager.findCall(this.sid) != null) {
                Logger.info("TelephonyMgr", "Ignoring propose since call already exists");
            } else {
                ProposePacketExtension proposePacketExtension = new ProposePacketExtension();
                proposePacketExtension.setAttribute(this.sid, "id");
                String planFlag = this.unifiedPlanFlag;
                // Only the exact string "true" adds the UnifiedPlan child; "TRUE" or "1" do not.
                if (planFlag != null && planFlag.length() != 0 && "true".equals(this.unifiedPlanFlag)) {
                    proposePacketExtension.addChildExtension(new UnifiedPlanPacketExtension());
                }
                String medias = this.mediaList;
                if (medias != null && medias.length() != 0) {
                    // Example: "audio,video" yields two RTP descriptions with media audio and
                    // video; an empty piece, as in "audio,,video", becomes an empty media value.
                    Iterator it = StringsKt.split(this.mediaList, new String[]{","}, false, 0).iterator();
                    while (it.hasNext()) {
                        RtpDescriptionPacketExtension rtpDescriptionPacketExtension = new RtpDescriptionPacketExtension();
                        rtpDescriptionPacketExtension.setAttribute((String) it.next(), "media");
                        proposePacketExtension.addChildExtension(rtpDescriptionPacketExtension);
                    }
                } else {
                    // With no media list the propose defaults to a single audio description.
                    RtpDescriptionPacketExtension rtpDescriptionPacketExtension2 = new RtpDescriptionPacketExtension();
                    rtpDescriptionPacketExtension2.setAttribute("audio", "media");
                    proposePacketExtension.addChildExtension(rtpDescriptionPacketExtension2);
                }
                String number = this.callerNumber;
                // The MediaPillar child is added only when a caller number is present; display
                // name and call id travel only inside it, so they are dropped when the number is
                // empty.
                if (number != null && number.length() != 0) {
                    MediaPillarPacketExtension mediaPillarPacketExtension = new MediaPillarPacketExtension();
                    mediaPillarPacketExtension.addChildExtension(new CallerNumberPacketExtension(number));
                    String name = this.displayName;
                    if (name != null && name.length() != 0) {
                        mediaPillarPacketExtension.addChildExtension(new DisplayNamePacketExtension(name));
                    }
                    String id = this.callId;
                    if (id != null && id.length() != 0) {
                        mediaPillarPacketExtension.addChildExtension(new CallIdPacketExtension(id));
                    }
                    proposePacketExtension.addChildExtension(mediaPillarPacketExtension);
                }
                // Example: from X and resource R store the address "X/R" paired with the built
                // propose.
                hashMap.put(this.sid, new Pair<>(((Object) this.from) + "/" + ((Object) this.callResource), proposePacketExtension));
            }
            // A session that is not up is (re)connected first; otherwise a live connection replays the
            // authenticated callback, which can pick up the queued propose.
            if (!xmppSession.isConnectedOrConnecting()) {
                xmppSession.connect();
            } else if (xmppSession.isConnected()) {
                Logger.info("TelephonyMgr", "Received propose while connection is up and running");
                callManager.connectionListener.authenticated(xmppSession.connection, true);
            }
        } else if ("event_ringing".equals(messageType)) {
            // event_ringing only logs; a type matching none of the branches is ignored without any
            // log.
            Logger.info("TelephonyMgr", "Ignoring event_ringing since not needed at the moment");
        } else if ("retract".equals(messageType)) {
            RetractPacketExtension retractPacketExtension = new RetractPacketExtension();
            retractPacketExtension.setAttribute(this.sid, "id");
            // The id is read back from the extension; a null result throws
            // IllegalArgumentException and leaves handledSids unchanged.
            String retractId = retractPacketExtension.getAttribute("id");
            if (retractId != null) {
                callManager.handleRetract(retractId);
                // As for reject and accept, the sid is recorded only after the manager's handler
                // returns, so a handler that throws leaves it unmarked.
                arrayList.add(this.sid);
                return;
            }
            throw new IllegalArgumentException();
        } else if ("reject".equals(messageType)) {
            RejectPacketExtension rejectPacketExtension = new RejectPacketExtension();
            rejectPacketExtension.setAttribute(this.sid, "id");
            callManager.handleReject(rejectPacketExtension);
            arrayList.add(this.sid);
        } else if (!"accept".equals(this.type)) {
        } else {
            AcceptPacketExtension acceptPacketExtension = new AcceptPacketExtension();
            acceptPacketExtension.setAttribute(this.sid, "id");
            // Accept is passed the same "from/resource" address that queued proposals store.
            callManager.handleAccept(acceptPacketExtension, ((Object) this.from) + "/" + ((Object) this.callResource));
            arrayList.add(this.sid);
        }
    }
}
