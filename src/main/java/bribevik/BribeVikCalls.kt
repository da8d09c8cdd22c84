/*
 * Wraps a list of calls for serialization. When the calls key is missing, decoding gives an empty
 * list.
 */
package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.BribeVikCalls")
data class BribeVikCalls(
	val calls: List<BribeVikCall> = emptyList()
)
{
	companion object
}
