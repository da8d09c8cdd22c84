/*
 * Serializable stats record whose audio and video parts are created on first access through
 * getAudio and getVideo, while sharing and network stay null until callers assign them.
 */
package app.rtc.stats

import kotlinx.serialization.Serializable

@Serializable
data class LogStats(
    val iteration: Int,
    val intervalDuration: Int,
    val type: String,
    val conferenceId: String?,
    val mediaType: String?,
    val sessionType: String?) {
    companion object

    /**
     * Renames the JVM getter so it does not clash with getAudio().
     */
    @get:JvmName("audioOrNull")
    private var audio: AudioStatsHolder? = null
    @get:JvmName("videoOrNull")
    private var video: VideoLogStats? = null
    var sharing: VideoLogStats? = null
    var network: NetworkLogStats? = null

    /**
     * The first call creates and stores the holder, and later calls return that same instance, so
     * callers can fill it in place.
     */
    fun getAudio(): AudioStatsHolder {
        var r = this.audio
        if (r == null) {
            r = AudioStatsHolder()
            this.audio = r
        }

        return r
    }

    fun getVideo(): VideoLogStats {
        var r = this.video
        if (r == null) {
            r = VideoLogStats()
            this.video = r
        }

        return r
    }
}
