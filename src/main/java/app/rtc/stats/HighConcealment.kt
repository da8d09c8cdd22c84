package app.rtc.stats

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A no-argument instance uses a threshold of 10.0.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.webrtc.call.HighConcealment")
class HighConcealment : Rule(threshold = 10.0) {
    companion object
}
