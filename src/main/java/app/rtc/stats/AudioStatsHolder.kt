package app.rtc.stats

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The audio section of a [LogStats]: the logs of the received and of the sent stream.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.webrtc.call.AudioStatsHolder")
class AudioStatsHolder {
    @SerialName("received")
    var receivedLogs: AudioLogs? = null

    @SerialName("sent")
    var sentLogs: AudioLogs? = null
}
