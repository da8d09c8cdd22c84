package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Three required strings plus callerAutoAnswer, which is optional and defaults to true.
 */
@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.MakeCallRequest")
data class MakeCallRequest (
    val deviceId: String,
    val calleeExtNumber: String,
    val resource: String,
    val callerAutoAnswer: Boolean = true,
) {
    companion object
}
