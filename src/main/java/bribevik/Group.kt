package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * displayName may be null but the key itself is required when decoding.
 */
@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.Group")
data class Group(
    val displayName: String?
) {
    companion object
}
