/*
 * Result of metrics API calls, holding only a string id.
 */
package metrics

import kotlinx.serialization.Serializable

@Serializable
internal data class WebRtcMetrics(val id: String)
