/*
 * Decodes one incoming message stanza and routes it to the call manager. It looks up nine possible
 * extensions by element name and namespace: five jingle-message initiation elements (propose,
 * accept, retract, reject, proceed), a recording element, a refer session-info element and two
 * supervision forms. Only the first one found, in that fixed order, is acted on. For example, a
 * message that carries both a propose and an accept is handled as a propose only. A message with
 * none of them is ignored.
 */
package app.telephony;

import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.infra.xmpp.packetextension.conference.RecordAudioExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.AcceptPacketExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.ProceedPacketExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.ProposePacketExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.RejectPacketExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.RetractPacketExtension;
import com.torvitec.infra.xmpp.packetextension.jingle.ReferSessionInfoPacketExtension;
import com.torvitec.infra.xmpp.packetextension.jingle.SessionInfoType;
import com.torvitec.infra.xmpp.packetextension.supervision.SupervisionExtension;
import com.torvitec.infra.xmpp.packetextension.supervision.SupervisionTagExtension;

import app.rtc.stats.CallSession;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Dispatches an incoming call related message stanza to the call manager.
 */
public final class JingleMessageTask implements Runnable {

    public final CallManager manager;
    public final Stanza stanza;

    public JingleMessageTask(CallManager manager, Stanza stanza) {
        this.manager = manager;
        this.stanza = stanza;
    }

    @Override
    public final void run() {

        // The stanza is cast to Message without a check, so any other stanza type throws
        // ClassCastException on the executor.
        Message message = (Message) stanza;
        CallManager callManager = manager;
        CopyOnWriteArrayList<CallSession> callList = callManager.calls;

        ProposePacketExtension proposePacketExtension = null;
        AcceptPacketExtension acceptPacketExtension = null;
        RetractPacketExtension retractPacketExtension = null;
        RejectPacketExtension rejectPacketExtension = null;
        ProceedPacketExtension proceedPacketExtension = null;
        RecordAudioExtension recordAudioExtension = null;
        ReferSessionInfoPacketExtension referSessionInfoPacketExtension = null;
        SupervisionTagExtension supervisionTagExtension = null;
        SupervisionExtension supervisionExtension = null;

        // Each lookup keeps the element only when it is an instance of the expected extension
        // class. An element with the right name that was parsed into another type leaves the
        // variable null and counts as absent.
        ExtensionElement element = message.getExtensionElement("propose",
                "urn:xmpp:jingle-message:0");
        if (element instanceof ProposePacketExtension) {
            proposePacketExtension = (ProposePacketExtension) element;
        }

        element = message.getExtensionElement("accept",
                "urn:xmpp:jingle-message:0");
        if (element instanceof AcceptPacketExtension) {
            acceptPacketExtension = (AcceptPacketExtension) element;
        }

        element = message.getExtensionElement("retract",
                "urn:xmpp:jingle-message:0");
        if (element instanceof RetractPacketExtension) {
            retractPacketExtension = (RetractPacketExtension) element;
        }

        element = message.getExtensionElement("reject",
                "urn:xmpp:jingle-message:0");
        if (element instanceof RejectPacketExtension) {
            rejectPacketExtension = (RejectPacketExtension) element;
        }

        element = message.getExtensionElement("proceed",
                "urn:xmpp:jingle-message:0");
        if (element instanceof ProceedPacketExtension) {
            proceedPacketExtension = (ProceedPacketExtension) element;
        }

        element = message.getExtensionElement("recording",
                "jabber:iq:recordingP2P");
        if (element instanceof RecordAudioExtension) {
            recordAudioExtension = (RecordAudioExtension) element;
        }

        element = message.getExtensionElement(SessionInfoType.refer.toString(),
                "urn:xmpp:jingle:apps:rtp:info:1");
        if (element instanceof ReferSessionInfoPacketExtension) {
            referSessionInfoPacketExtension = (ReferSessionInfoPacketExtension) element;
        }

        element = message.getExtensionElement("tag", "urn:xmpp:supervision:0");
        if (element instanceof SupervisionTagExtension) {
            supervisionTagExtension = (SupervisionTagExtension) element;
        }

        element = message.getExtensionElement("supervision", "urn:xmpp:client:supervision:1");
        if (element instanceof SupervisionExtension) {
            supervisionExtension = (SupervisionExtension) element;
        }

        if (proposePacketExtension != null) {
            // A delayed propose is not handled
            element = message.getExtensionElement("delay", "urn:xmpp:delay");
            // A delay element drops the propose before the error-type check, so a delayed error
            // reply is ignored as well.
            if (element != null) {
                Logger.warn("TelephonyMgr", "Propose message with delay ignored !");
                return;
            }
            // An error-type propose names a call by its id attribute. That call is removed, or
            // releaseCall is used when it is the only call in the list.
            if (message.getType() == Message.Type.error) {
                String sid = proposePacketExtension.getAttribute("id");
                // A propose, retract or proceed without an id attribute throws
                // IllegalArgumentException on the executor instead of being logged.
                if (sid == null) {
                    throw new IllegalArgumentException();
                }
                CallSession callSession = callManager.findCallById(sid);
                if (callSession != null) {
                    if (callList.size() > 1) {
                        callManager.removeCallSession(callSession);
                    } else {
                        callManager.releaseCall();
                    }
                } else {
                    Logger.info("TelephonyMgr",
                            "Propose error doesn't match current call => ignore it");
                }
            } else {
                // A normal propose passes both the full sender JID and its bare JID.
                // PendingCallTask later replays stored proposals with the bare JID set to null.
                callManager.onProposeReceived(
                        message.getFrom().toString(), message.getFrom().asBareJid(),
                        proposePacketExtension);
            }
        } else if (acceptPacketExtension != null) {
            // Accept and reject are forwarded as they are, with no lookup of a matching call here.
            callManager.onAcceptReceived(acceptPacketExtension, message.getFrom().toString());
        } else if (retractPacketExtension != null) {
            String sid = retractPacketExtension.getAttribute("id");
            if (sid == null) {
                throw new IllegalArgumentException();
            }
            callManager.onRetractReceived(sid);

        } else if (rejectPacketExtension != null) {
            callManager.onRejectReceived(rejectPacketExtension);

        } else if (proceedPacketExtension != null) {
            String from = message.getFrom().toString();
            String sid = proceedPacketExtension.getAttribute("id");
            if (sid == null) {
                throw new IllegalArgumentException();
            }

            // A proceed is forwarded only when a call with its sid already exists. Otherwise it is
            // logged and dropped.
            CallSession callSession = callManager.findCallById(sid);
            if (callSession != null) {
                callManager.onProceedReceived(callSession, from);
            } else {
                Logger.info("TelephonyMgr", "Proceed doesn't match current call => ignore it");
            }

        } else if (recordAudioExtension != null) {
            RecordingState recordingType = recordAudioExtension.getRecordingType();
            Logger.debug("TelephonyMgr", "processMessage recordingAudioPacketExtension :" +
                    recordingType);
            // The recording type is logged, and if the list has any call, the first one is
            // reported through notifyCallChanged.
            CallSession callSession = (CallSession) CollectionsKt.firstOrNull(callList);
            if (callSession != null) {
                Intrinsics.checkNotNullParameter(recordingType, "<set-?>");
                callManager.notifyCallChanged(callSession);
            }
        } else if (referSessionInfoPacketExtension != null) {
            // With a telCallId, the refer goes to the call found by that id, which may be null
            // when nothing matches. Without one, it goes to every active media pillar call, which
            // may be none.
            if (referSessionInfoPacketExtension.getAttribute("telCallId") != null) {
                CallSession callSession = callManager.findCallByTelId(
                        referSessionInfoPacketExtension.getAttribute("telCallId"));

                callManager.onReferReceived(callSession, referSessionInfoPacketExtension);
            } else {
                for (CallSession cs : callManager.getActiveCalls()) {
                    if (cs.isMediapillar()) {
                        callManager.onReferReceived(cs, referSessionInfoPacketExtension);
                    }
                }
            }
        } else if (supervisionTagExtension != null) {
            // A supervision tag is forwarded only when it wraps a supervision element. A bare
            // supervision element is forwarded directly. In both cases the whole message is passed
            // along.
            SupervisionExtension supervision = supervisionTagExtension.supervision;
            if (supervision != null) {
                callManager.onSupervisionReceived(message, supervision);
            }
        } else if (supervisionExtension != null) {
            callManager.onSupervisionReceived(message, supervisionExtension);
        }
    }
}
