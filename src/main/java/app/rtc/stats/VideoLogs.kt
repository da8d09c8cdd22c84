/*
 * Serializable record of video metrics for one stream: cumulative packet, byte and frame totals,
 * timing and bitrate figures, frame size and rate, plus codec and limitation text.
 */
package app.rtc.stats

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.webrtc.call.VideoLogs")
class VideoLogs {
    /**
     * Each field starts as null, so a metric that was never set stays distinct from zero. Even
     * counts are held as Double.
     */
    var totalPacketsReceived: Double? = null
    var totalPacketsReceivedDiscarded: Double? = null
    var totalPacketsLost: Double? = null
    var totalPacketsSent: Double? = null
    var totalBytesReceived: Double? = null
    var totalBytesSent: Double? = null
    var totalDecodeTimeSeconds: Double? = null
    var totalEncodeTimeSeconds: Double? = null
    var totalFramesReceived: Double? = null
    var totalFramesSent: Double? = null
    var totalFramesDecoded: Double? = null
    var totalFramesEncoded: Double? = null
    var totalFramesDropped: Double? = null
    var totalPliCount: Double? = null
    var totalNackCount: Double? = null
    var totalFreezeCount: Double? = null
    var targetBitrate: Double? = null
    var roundTripTimeMs: Double? = null
    var jitterBufferMs: Double? = null
    var jitterMs: Double? = null
    var frameWidth: Double? = null
    var frameHeight: Double? = null
    var framesPerSecond: Double? = null
    var qualityLimitationReason: String? = null
    var codec: String? = null
    var mid: String? = null
}
