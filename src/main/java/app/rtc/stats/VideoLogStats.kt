/*
 * Groups optional video logs for sent and received traffic and for low, medium and high, the last
 * three serialized under the short names l, m and h.
 */
package app.rtc.stats

import kotlinx.serialization.*

@Serializable
class VideoLogStats {
    var sent: VideoLogs? = null

    var received: VideoLogs? = null

    // Returns the received stats, creating them on first use
    fun getOrCreateReceived(): VideoLogs {
        if (received == null) {
            received = VideoLogs()
        }
        return received!!
    }

    @SerialName("l")
    var low: VideoLogs? = null

    @SerialName("m")
    var medium: VideoLogs? = null

    @SerialName("h")
    var high: VideoLogs? = null
}
