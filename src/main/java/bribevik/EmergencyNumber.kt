package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.EmergencyNumber")
data class EmergencyNumber (
    val number: String
) {
    companion object
}
