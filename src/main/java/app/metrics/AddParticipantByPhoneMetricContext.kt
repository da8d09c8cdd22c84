/*
 * Holds the room and from strings as context for an add-participant-by-phone metric, serialized
 * polymorphically.
 */
package app.metrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.metrics.AddParticipantByPhoneMetricContext")
class AddParticipantByPhoneMetricContext(val room: String, val from: String): MetricContext()
