/*
 * Serializable record of a required value string and a manage flag that defaults to false.
 */
package datamodel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.sdkdatamodel.RoutinePresence")
data class RoutinePresence(
    var manage: Boolean = false,
    var value: String,
)
