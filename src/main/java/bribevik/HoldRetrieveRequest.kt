package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Single required field; decoding rejects a payload without "legId".
 */
@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.HoldRetrieveRequest")
data class HoldRetrieveRequest (
    val legId: String
) {
    companion object
}
