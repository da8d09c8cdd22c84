package app.telephony;

import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;

import app.rtc.stats.CallQualityMonitor;
import app.rtc.stats.CallSession;
import app.rtc.stats.LogStats;
import app.rtc.stats.PeerSession;
import com.torvitec.infra.manager.webrtc.SessionPeerObserver;
import infrastructure.Infrastructure;
import infrastructure.ServiceContainer;
import logging.Logger;
import sanitizer.SdpCleaner;

/**
 * Callback that turns one WebRTC stats report into a LogStats entry and logs it.
 */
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
        od.l_2.e(statsReport, "rtcStatsReport");
        SessionPeerObserver sessionPeerObserver = this.manager;
        CallQualityMonitor statistics = sessionPeerObserver.statistics;
        oe.t_2 lazyValue = sessionPeerObserver.lazyValue;
        // Each report gets the next sequence number, even if parsing later fails.
        int andIncrement = statistics.sequence.getAndIncrement();
        CallSession callSession = sessionPeerObserver.call;
        // Echo test calls use 1000, others 5000.
        int i = callSession.isEchoTest() ? 1000 : 5000;
        String conferenceId = callSession.callType;
        String str2 = conferenceId != null ? "Conference" : "P2P";
        String callMediaType;
        // Media type and access role are set only for calls with a call type; P2P calls log both
        // as null.
        if (conferenceId != null) {
            PeerSession.SessionType sessionType = sessionPeerObserver.sessionType;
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
            PeerSession.SessionType sessionType = sessionPeerObserver.sessionType;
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
        // Errors while updating or serialising are logged so one bad report does not break later
        // deliveries.
        try {
            statistics.update(statsReport, logStats);
            sessionPeerObserver.updateCallStats(logStats);
            sessionPeerObserver.checkInboundVideoStats(peerSession);
            Object str;
            if (((ServiceContainer) Infrastructure.InstanceHolder.getInstance().getPlatformServices()).configStore.isDebugMode()) {
                lazyValue.getClass();
                je.a_2<LogStats> serializer = LogStats.Companion.serializer();
                od.l_2.e(serializer, "serializer");
                str = oe.j_2.d(pe.r0_2.a(lazyValue, logStats, serializer));
            } else {
                String tag = SdpCleaner.TAG;
                lazyValue.getClass();
                je.a_2<LogStats> serializer2 = LogStats.Companion.serializer();
                od.l_2.e(serializer2, "serializer");
                str = SdpCleaner.clean(oe.j_2.d(pe.r0_2.a(lazyValue, logStats, serializer2)).toString());
            }
            Logger.info("TelephonyMgr", "webrtcStats for session " + callSession.sid + " : " + str);
        } catch (Exception exception) {
            Logger.error("TelephonyMgr", "Error while parsing statistics: ", exception);
        }
    }
}
