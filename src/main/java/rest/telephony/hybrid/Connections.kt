/*
 * Serializable wrapper that puts a list of Connection records under one connections field.
 */
package rest.telephony.hybrid

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.telephony.hybrid.Connections")
data class Connections (
    val connections: List<Connection>
)
