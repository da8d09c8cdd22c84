package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields are optional with empty-string defaults; no presence bits are kept because an absent
 * field just leaves the default.
 */
@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.Greeting")
data class Greeting (
    val id: String = "",
    val type: String = ""
) {
    companion object
}
