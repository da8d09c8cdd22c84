package app.rtc.stats

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.webrtc.call.AudioLogs")
class AudioLogs {
    var totalPacketsReceived: Double? = null
    var totalPacketsReceivedDiscarded: Double? = null
    var totalPacketsLost: Double? = null
    var totalPacketsSent: Double? = null
    var totalBytesReceived: Double? = null
    var totalBytesSent: Double? = null
    var targetBitrate: Double? = null
    var deltaPacketsReceived: Double? = null
    var roundTripTimeMs: Double? = null
    var jitterBufferMs: Double? = null
    var jitterMs: Double? = null
    var mos: Float? = null
    var codec: String? = null
    var mid: String? = null

    companion object
}
