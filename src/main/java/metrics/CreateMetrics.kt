/*
 * Request body for creating call metrics; peerId may be null.
 */
package metrics

import kotlinx.serialization.Serializable

@Serializable
internal data class CreateMetrics(
    val callId: String,
    val peerId: String?
)
