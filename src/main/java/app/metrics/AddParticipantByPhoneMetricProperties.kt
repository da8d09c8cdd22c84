/*
 * Holds the phone string as properties of a metric, serialized polymorphically under its fixed
 * serial name.
 */
package app.metrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.metrics.AddParticipantByPhoneMetricProperties")
class AddParticipantByPhoneMetricProperties(val phone: String): MetricProperties()
