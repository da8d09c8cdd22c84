/*
 * Both sides start null, so a side with no stats stays null; each is written through
 * AudioLogs.Serializer under the JSON names "received" and "sent".
 */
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
    @Serializable(with = AudioLogs.Serializer::class)
    var receivedLogs: AudioLogs? = null

    @SerialName("sent")
    @Serializable(with = AudioLogs.Serializer::class)
    var sentLogs: AudioLogs? = null
}
