package app.rtc.stats

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Uses Rule's default thresholds.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.webrtc.call.HighLateAudio")
class HighLateAudio : Rule() {
    companion object
}
