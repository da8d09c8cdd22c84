/*
 * Sends one Jingle IQ over the manager's XMPP connection and hangs up when sending fails. If the
 * connection is down, an echo-test call is hung up; if it is unauthenticated, the IQ is queued in
 * pendingIqs. Most actions are sent and their reply awaited, and an error reply ends the call.
 * Transport-info, session-accept and session-initiate are sent without waiting. Any exception ends
 * an echo-test call, or, for other calls, may report a failed call shift to the manager.
 */
package app.telephony;

import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension;
import com.torvitec.infra.xmpp.packetextension.jingle.JingleAction;
import com.torvitec.infra.xmpp.packetextension.jingle.JingleIQ;
import infrastructure.Infrastructure;
import logging.Logger;
import app.rtc.stats.CallSession;
import app.rtc.stats.PeerSession;
import privacy.SdpCleaner;
import app.session.CallState;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.packet.ErrorIQ;
import org.jivesoftware.smack.packet.Stanza;

public final class IqSendTask implements Runnable {
    public final CallManager manager;
    public final JingleIQ iq;

    public IqSendTask(CallManager manager, JingleIQ iq) {
        this.manager = manager;
        this.iq = iq;
    }

    @Override
    public final void run() {
        CallManager dis = this.manager;
        JingleIQ iqCopy = this.iq;

        // Null when no call has this sid; every later use checks call for null first.
        CallSession call = dis.findCall(iqCopy.sid);
        CopyOnWriteArrayList callList = dis.calls;
        try {
            AbstractXMPPConnection connectionInstance = dis.xmppConnection;
            if (!connectionInstance.isConnected() && call != null && call.isEchoTest()) {
                Logger.error("TelephonyMgr", "Error while sending an iq on echoTest call, webSocket is not connected");
                // With more than one call only this call's peer session is hung up; otherwise
                // hangUp() is called.
                if (callList.size() > 1) {
                    PeerSession tmpPeerSession = dis.getPeerSession(call.sid);
                    dis.hangUpPeerSession(tmpPeerSession);
                    return;
                }
                dis.hangUp();
                return;
            }

            AbstractXMPPConnection authConnection = dis.xmppConnection;
            // The IQ is queued and this run ends without sending or logging it.
            if (!authConnection.isAuthenticated()) {
                dis.pendingIqs.add(iqCopy);
                return;
            }

            String content = "";
            // With full logging off, the values of the ip and rel-addr attributes are masked
            // before the XML is logged.
            if (Infrastructure.InstanceHolder.getInstance().getPlatformServices().getConfigStore().isFullLogEnabled()) {
                content = iqCopy.toXML().toString();
            } else {
                String tag = SdpCleaner.TAG;
                content = iqCopy.toXML().toString();

                String tag1 = SdpCleaner.maskAttribute("ip", content);
                content = SdpCleaner.maskAttribute("rel-addr", tag1);
            }

            // String.valueOf turns a null action into "null", which is logged as "NULL".
            String actionName = String.valueOf(iqCopy.action).toUpperCase(Locale.getDefault());

            StringBuilder sentMsg = new StringBuilder("Sent : ");
            sentMsg.append(actionName);
            sentMsg.append(": ");
            sentMsg.append(content);

            Logger.info("TelephonyMgr", sentMsg.toString());
            JingleAction action = iqCopy.action;
            // These three actions are sent without waiting; every other action waits for a reply.
            if (action != JingleAction.TRANSPORT_INFO && action != JingleAction.SESSION_ACCEPT
                    && action != JingleAction.SESSION_INITIATE) {
                AbstractXMPPConnection collectorConnection = dis.xmppConnection;

                StanzaCollector tmpCollector = collectorConnection.createStanzaCollectorAndSend(iqCopy);
                // An error reply is handled below. A timeout throws, and the catch below then
                // handles it like any other send failure.
                Stanza nextResult = tmpCollector.nextResult();
                // The collector is cancelled before the reply is inspected, so the throw below
                // leaves no collector registered.
                tmpCollector.cancel();
                if (nextResult == null) {
                    throw new Exception("No response received for iq");
                }
                // A non-error reply needs nothing more. An error reply ends the call only if the
                // call is known and not already RELEASING; otherwise it is only logged.
                if (nextResult instanceof ErrorIQ) {
                    StringBuilder errMsg = new StringBuilder("Error while sending an iq, terminate current call: ");
                    errMsg.append(nextResult);

                    Logger.error("TelephonyMgr", errMsg.toString());
                    if (call != null && call.state != CallState.RELEASING) {
                        if (callList.size() > 1) {
                            PeerSession peerSession = dis.getPeerSession(call.sid);
                            dis.hangUpPeerSession(peerSession);
                            return;
                        }

                        dis.hangUp();
                    }
                }
            } else {
                AbstractXMPPConnection sendConnection = dis.xmppConnection;
                sendConnection.sendStanza(iqCopy);
            }
        } catch (Exception e) {
            String errMsg = "Impossible to send iq : ";
            if (call != null && call.isEchoTest()) {
                Logger.exception("TelephonyMgr", "Terminate the echo test call because impossible to send iq : ", e);
                if (callList.size() > 1) {
                    PeerSession continueCall = dis.getPeerSession(call.sid);
                    dis.hangUpPeerSession(continueCall);
                } else {
                    dis.hangUp();
                }
            } else {
                Logger.exception("TelephonyMgr", errMsg, e);

                AbstractPacketExtension callExtension = iqCopy.callExtension;
                if (callExtension != null) {
                    boolean callShift;
                    // The attribute is read while holding the extension's lock. A missing value
                    // counts as false, and only a case-insensitive "true" parses as true.
                    synchronized (callExtension.lock) {
                        String value = callExtension.getAttributeAsString("callShift");
                        callShift = value == null ? false : Boolean.parseBoolean(value);
                    }

                    // Reached only when the call is not a known echo test and the IQ carries
                    // callShift set to true.
                    if (callShift) {
                        dis.onCallShiftFailed();
                    }
                }
            }
        }
    }
}
