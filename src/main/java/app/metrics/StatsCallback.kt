/*
 * Bridges WebRTC's stats callback to coroutine code: each delivered report goes to
 * sendMetricsReportCoroutine on the shared services scope, so the WebRTC callback thread is not
 * held while metrics are built.
 */
package app.metrics

import app.rtc.stats.CallQualityMonitor
import app.rtc.stats.CallSession
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RTCStatsReport

/**
 * Receives a call's WebRTC stats and sends them as the metrics of the call's label.
 */
class StatsCallback(
    private val callQualityMonitor: CallQualityMonitor,
    private val call: CallSession,
    private val label: String
) : RTCStatsCollectorCallback {
    override fun onStatsDelivered(report: RTCStatsReport) {
        Infrastructure.InstanceHolder.getInstance().services.launch {
            sendMetricsReportCoroutine(report, callQualityMonitor, call, label)
        }
    }
}
