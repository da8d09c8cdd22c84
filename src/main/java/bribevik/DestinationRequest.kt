/*
 * Serializable request body holding one required, non-null destination string.
 */
package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.DestinationRequest")
data class DestinationRequest(
	val destination: String
)
