package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Single optional flag defaulting to false; decoding {} gives OverflowStatus(false).
 */
@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.OverflowStatus")
data class OverflowStatus (
    val activate: Boolean = false
) {
    companion object
}
