/*
 * Serializable request body holding one required flag named anonymous.
 */
package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.ClirRequest")
data class ClirRequest(
	val anonymous: Boolean
)
