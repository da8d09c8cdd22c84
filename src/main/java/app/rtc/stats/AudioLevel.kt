package app.rtc.stats

import kotlinx.serialization.Serializable

/**
 * Share of the audio level samples of a stream by band: silence, up to 0.01, up to 0.1, up to 0.9
 * and above 0.9.
 */
@Serializable
data class AudioLevel(
    val percentSilence: Float,
    val percentInf1: Float,
    val percentInf3: Float,
    val percentInf6: Float,
    val percentSup6: Float
)
