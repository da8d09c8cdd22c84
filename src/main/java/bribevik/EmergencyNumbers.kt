package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields are optional: decoding an empty object gives default options and an empty list.
 */
@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.EmergencyNumbers")
data class EmergencyNumbers (
    val emergencyOptions: EmergencyOptions = EmergencyOptions(),
    val emergencyNumbers: List<EmergencyNumber> = emptyList(),
) {
    companion object
}
