/*
 * Serializable payload holding a nullable type string under a fixed serial name.
 */
package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.Device")
data class Device(
	val type: String?
)
