/*
 * Receives each WebRTC stats report for one peer session and turns it into a LogStats record. The
 * record holds a sequence number, an interval, a P2P or Conference label and, for conferences, a
 * media type and access role derived from the observer's session type. It is fed to the observer's
 * CallQualityMonitor and call stats, inbound video is checked, and the record is logged as JSON,
 * passed through SdpCleaner unless debug is enabled. Exceptions in that step are logged, not
 * thrown.
 */
package app.telephony;

import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;

import app.rtc.stats.CallQualityMonitor;
import app.rtc.stats.CallSession;
import app.rtc.stats.LogStats;
import app.rtc.stats.PeerSession;
import com.torvitec.infra.manager.webrtc.SessionPeerObserver;
import infrastructure.Infrastructure;
import logging.Logger;
import privacy.SdpCleaner;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElementKt;

public final class StatsReportCallback implements RTCStatsCollectorCallback {
    public final SessionPeerObserver manager;
    public final PeerSession session;

    public StatsReportCallback(SessionPeerObserver sessionPeerObserver, PeerSession peerSession) {
        this.manager = sessionPeerObserver;
        this.session = peerSession;
    }

    @Override // org.webrtc.RTCStatsCollectorCallback
    public void onStatsDelivered(RTCStatsReport statsReport) {
        PeerSession peerSession = this.session;
        SessionPeerObserver sessionPeerObserver = this.manager;
        CallQualityMonitor statistics = sessionPeerObserver.getStatistics();
        Json lazyValue = sessionPeerObserver.getLazyValue();
        // The sequence is advanced before the try block, so a report that fails later still uses
        // up its number.
        int andIncrement = statistics.getSequence().getAndIncrement();
        CallSession callSession = sessionPeerObserver.getCall();
        // 1000 for echo tests, 5000 otherwise; passed as the second LogStats field.
        int i = callSession.isEchoTest() ? 1000 : 5000;
        String conferenceId = callSession.callType;
        // A non-null callType is what marks a conference, and it is also passed on as the
        // conference id.
        String str2 = conferenceId != null ? "Conference" : "P2P";
        String callMediaType;
        if (conferenceId != null) {
            PeerSession.CallMediaType sessionType = sessionPeerObserver.getType();
            // Example: LOCAL_VIDEO maps to VIDEO here and to PUBLISHER below, AUDIO_VIDEO_SHARING
            // gives AUDIO and PUBSUB, and unlisted types give null.
            switch (sessionType) {
                case AUDIO_VIDEO_SHARING:
                    callMediaType = "AUDIO";
                    break;
                case SHARING:
                case LOCAL_SHARING:
                    callMediaType = "SHARING";
                    break;
                case DISTANT_VIDEO:
                case ACTIVE_SPEAKER:
                case LOCAL_VIDEO:
                    callMediaType = "VIDEO";
                    break;
                default:
                    callMediaType = null;
                    break;
            }
        } else {
            callMediaType = null;
        }
        String chartAccess;
        if (callSession.callType != null) {
            PeerSession.CallMediaType sessionType = sessionPeerObserver.getType();
            // SHARING counts as SUBSCRIBER while LOCAL_SHARING falls to null here, although both
            // map to SHARING above.
            switch (sessionType) {
                case AUDIO_VIDEO_SHARING:
                    chartAccess = "PUBSUB";
                    break;
                case SHARING:
                case DISTANT_VIDEO:
                case ACTIVE_SPEAKER:
                    chartAccess = "SUBSCRIBER";
                    break;
                case LOCAL_VIDEO:
                    chartAccess = "PUBLISHER";
                    break;
                default:
                    chartAccess = null;
                    break;
            }
        } else {
            chartAccess = null;
        }
        LogStats logStats = new LogStats(andIncrement, i, str2, conferenceId, callMediaType, chartAccess);
        try {
            // The same LogStats instance goes to the monitor, the call stats and the log, so
            // anything update writes into it shows up in the later steps.
            statistics.update(statsReport, logStats);
            sessionPeerObserver.updateCallStats(logStats);
            sessionPeerObserver.checkInboundVideoStats(peerSession);
            Object str;
            // In debug the JsonObject itself is logged; otherwise its string form is passed
            // through SdpCleaner.clean first.
            if (Infrastructure.InstanceHolder.getInstance().getPlatformServices().getConfigStore().isDebugEnabled()) {
                KSerializer<LogStats> serializer = LogStats.Companion.serializer();
                str = JsonElementKt.getJsonObject(lazyValue.encodeToJsonElement(serializer, logStats));
            } else {
                String tag = SdpCleaner.TAG;
                KSerializer<LogStats> serializer2 = LogStats.Companion.serializer();
                str = SdpCleaner.clean(JsonElementKt.getJsonObject(lazyValue.encodeToJsonElement(serializer2, logStats)).toString());
            }
            Logger.info("TelephonyMgr", "webrtcStats for session " + callSession.sid + " : " + str);
        } catch (Exception exception) {
            // Exceptions from updating, checking or encoding are logged and the report is dropped
            // without rethrowing.
            Logger.error("TelephonyMgr", "Error while parsing statistics: ", exception);
        }
    }
}
