package app.rtc.stats

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The thresholds must rise in order: minor 15.0, then major 25.0, then critical 40.0.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.webrtc.call.HighJitter")
class HighJitter : RuleWithDetails(15.0, 25.0, 40.0) {
    companion object
}
