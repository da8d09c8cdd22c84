/*
 * Serializable list of BribeVikDevice entries, where an absent destinations field decodes to an
 * empty list.
 */
package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.Destinations")
data class Destinations(
	val destinations: List<BribeVikDevice> = emptyList()
)
