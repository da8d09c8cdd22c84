/*
 * Answers an incoming call on the CallManager. After the audio permission check, plus a camera
 * check for video, it holds the other active calls, marks the call as taken and sends the caller
 * an XMPP proceed message. It then starts media and notifies listeners. A failed check only logs a
 * warning, and a call whose screenSharing flag is already set is left untouched, which keeps a
 * second run from taking it twice.
 */
package app.telephony;

import androidx.core.content.PermissionChecker;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import android.content.Context;

import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.infra.xmpp.packetextension.initiation.ProceedPacketExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.UnifiedPlanPacketExtension;

import app.metrics.DefaultMetricContext;
import app.metrics.MetricsMgrKt;
import app.rtc.stats.CallListener;
import app.rtc.stats.CallSession;
import app.session.CallState;
import infrastructure.Infrastructure;
import logging.Logger;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.packet.id.StandardStanzaIdSource;

public final class TakeCallTask implements Runnable {
    public final CallSession call;
    public final CallManager manager;
    public final boolean withVideo;

    public TakeCallTask(CallSession callSession, CallManager callManager, boolean withVideo) {
        this.call = callSession;
        this.manager = callManager;
        this.withVideo = withVideo;
    }

    @Override // java.lang.Runnable
    public void run() {
        CallManager callManager = this.manager;
        Context context = callManager.context;
        Logger.info("TelephonyMgr", "Take call");
        CallSession callSession = this.call;
        // A null call ends the task right after the first log line.
        if (callSession == null) {
            return;
        }
        String sid = callSession.sid;
        // Audio permission is checked before any call is taken.
        if (PermissionChecker.checkSelfPermission(context, "android.permission.RECORD_AUDIO") != 0) {
            Logger.warn("TelephonyMgr", "RECORD_AUDIO permission is missing, take call ignored");
        } else if (this.withVideo && PermissionChecker.checkSelfPermission(context, "android.permission.CAMERA") != 0) {
            Logger.warn("TelephonyMgr", "CAMERA permission is missing, take call ignored");
        } else if (this.call.screenSharing) {
        } else {
            // Put every other active call on hold before taking this one
            Iterator<CallSession> it = callManager.getCallList().iterator();
            while (it.hasNext()) {
                CallSession next = it.next();
                // Mediapillar calls, this call itself and calls not in ACTIVE state are left as
                // they are.
                if (!next.isMediapillar() && !this.call.equals(next) && next.state == CallState.ACTIVE) {
                    // One analytics event is sent for each call held here.
                    MetricsMgrKt.createRainbowAnalytics("multi-call-management", "take-call-without-prior-hold", new DefaultMetricContext());
                    callManager.holdCall(next);
                }
            }
            // Setting screenSharing is what blocks a repeat run, and muted takes the video choice.
            this.call.screenSharing = true;
            this.call.muted = this.withVideo;
            this.call.active = true;
            CallManager callManager2 = this.manager;
            // The manager is told of the answer before the proceed message goes out.
            callManager2.onCallAnswered(sid);
            // The proceed message gets a fresh stanza id, is addressed to the call's origin JID,
            // and carries the sid and a UnifiedPlan child.
            StanzaBuilder builder = StanzaBuilder.buildMessage(StandardStanzaIdSource.DEFAULT.getNewStanzaId());
            String origin = this.call.origin;
            Jid jid = null;
            try {
                jid = JidCreate.from(origin);
            } catch (XmppStringprepException ignored) {
            }
            StanzaBuilder addressed = ((MessageBuilder) builder).to(jid);
            ProceedPacketExtension proceedPacketExtension = new ProceedPacketExtension();
            proceedPacketExtension.setAttribute(sid, "id");
            proceedPacketExtension.addChildExtension(new UnifiedPlanPacketExtension());
            Message build = ((MessageBuilder) addressed.addExtension(proceedPacketExtension)).build();
            this.manager.sendMessage(build);
            CallManager callManager3 = this.manager;
            // Media starts with the caller's video choice; the third argument is fixed to false.
            callManager3.startMedia(this.call, this.withVideo, false);
            CopyOnWriteArrayList<CallSession> copyOnWriteArrayList = callManager3.calls;
            // Ended calls are pruned from the shared list before listeners run, so the list no
            // longer holds them then.
            copyOnWriteArrayList.removeIf(CallSession::isEnded);
            // Each registered CallListener gets onCallUpdate, then notifyCallChanged runs once for
            // the call.
            Iterator<CallListener> it2 = this.manager.listeners.iterator();
            while (it2.hasNext()) {
                it2.next().onCallUpdate(this.call);
            }
            this.manager.notifyCallChanged(this.call);
        }
    }
}
