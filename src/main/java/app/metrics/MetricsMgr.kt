/*
 * Reports call-quality metrics and analytics events to the metrics API, with each request run in a
 * coroutine launched on the Infrastructure services scope. createMetricReport registers a metrics
 * record for a call and stores the returned label on the CallSession. sendMetricsReport needs that
 * label, so it sends nothing until that create request has succeeded. It asks the peer connection
 * for WebRTC stats through a StatsCallback, and sendMetricsReportCoroutine turns a stats report
 * into JSON, posts it under the label and then stamps the record with the current time. The
 * analytics setting gates creating and sending reports, but not createRainbowAnalytics.
 */
package app.metrics

import metrics.CreateMetrics
import metrics.UpdateMetrics
import metrics.RainbowRTCStatReport
import app.rtc.stats.CallQualityMonitor
import app.rtc.stats.CallSession
import app.rtc.stats.PeerSession
import infrastructure.Infrastructure
import infrastructure.ServiceContainer
import app.network.api.RetrofitBuilder
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.RTCStatsReport
import logging.Logger
import java.util.Date

/**
 * Returns at once, since the request runs in the background. call.label is set only if the request
 * succeeds, and until then sendMetricsReport skips this call.
 */
fun createMetricReport(call: CallSession) {
    val isAnalyticsEnabled =
        (Infrastructure.InstanceHolder.getInstance().platformServices as ServiceContainer).configStore.isAnalyticsEnabled()

    if (!isAnalyticsEnabled) return

    // Falls back to the peer id when the call has no call type
    val connectionId = call.callType.takeIf { !it.isNullOrEmpty() } ?: call.peer.id

    Infrastructure.InstanceHolder.getInstance().services.launch {
        RetrofitBuilder.metricsApi.createMetrics(
            CreateMetrics(
                call.sid,
                connectionId
            )
        ).onSuccess { (label) ->
            call.label = label
        }
    }
}

/**
 * Sends a single named analytics event without checking the analytics setting. A null context is
 * replaced by a new DefaultMetricContext.
 */
fun createRainbowAnalytics(name: String, value: String, context: DefaultMetricContext?) {
    Logger.debug("MetricsMgr", ">createRainbowAnalytics")

    Infrastructure.InstanceHolder.getInstance().services.launch {
        RetrofitBuilder.metricsApi.sendAnalytics(
            Metric(
                name,
                value,
                context ?: DefaultMetricContext()
            )
        )
    }
}

fun sendMetricsReport(
    call: CallSession,
    peerSession: PeerSession?,
    callQualityMonitor: CallQualityMonitor?
) {
    val isAnalyticsEnabled =
        (Infrastructure.InstanceHolder.getInstance().platformServices as ServiceContainer).configStore.isAnalyticsEnabled()

    if (!isAnalyticsEnabled) return

    val label = call.label

    // An empty label means createMetricReport has not yet succeeded for this call, so no stats are
    // requested.
    if (peerSession == null || label.isEmpty() || callQualityMonitor == null) return

    // getStats hands its report to the callback later. If the native WebRTC method cannot be
    // linked, the error is logged instead of being thrown to the caller.
    try {
        peerSession.peerConnection.getStats(
            StatsCallback(
                callQualityMonitor,
                call,
                label
            )
        )
    } catch (e: UnsatisfiedLinkError) {
        Logger.error("MetricsMgr", "UnsatisfiedLinkError during sendMetricsReport: ", e)
    }
}

/**
 * Any exception raised while building or sending the report is logged and swallowed, so callers
 * never see a failure.
 */
internal suspend fun sendMetricsReportCoroutine(
    report: RTCStatsReport,
    callQualityMonitor: CallQualityMonitor,
    call: CallSession,
    label: String
) {
    try {
        val webrtcStats = RainbowRTCStatReport(
            report,
            callQualityMonitor,
            call.origin
        )

        // The body has the form {"metrics":[{"connectionId": sid, "stats": [...]}]}, and this
        // connectionId is the call sid.
        val arrayNode = JSONArray().also {
            it.put(JSONObject().apply {
                put("connectionId", call.sid)
                put("stats", webrtcStats.toJsonArray())
            })
        }

        val json = JSONObject().apply {
            put("metrics", arrayNode)
        }

        Logger.debug("MetricsMgr", ">addWebRtcMetric $json")

        RetrofitBuilder.metricsApi.sendMetrics(
            metricsId = label,
            request = json.toString()
                .toRequestBody("application/json".toMediaType())
        ).onSuccess {
            // Runs only after sendMetrics succeeds, and marks the record as updated at the current
            // time.
            RetrofitBuilder.metricsApi.updateMetrics(
                label,
                UpdateMetrics(Date())
            )
        }
    } catch (ex: Exception) {
        Logger.error("MetricsMgr", "Something went wrong while sendMetricsReport: $ex")
    }
}
