package app.rtc.stats

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Unlike HighConcealment, this uses Rule's default thresholds.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.webrtc.call.HighDejitter")
class HighDejitter : Rule() {
    companion object
}
