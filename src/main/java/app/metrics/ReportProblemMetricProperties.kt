/*
 * Metric properties for a problem report: the description's length and the number of attachments,
 * both as integers.
 */
package app.metrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.metrics.ReportProblemMetricProperties")
class ReportProblemMetricProperties(
    val descriptionLength: Int,
    val attachments: Int
) : MetricProperties()
