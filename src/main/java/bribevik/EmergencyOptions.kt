package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs the flag present even though the constructor defaults it to true, since the
 * descriptor marks it required.
 */
@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.EmergencyOptions")
data class EmergencyOptions (
    val callAuthorizationWithSoftPhone: Boolean = true
) {
    companion object
}
