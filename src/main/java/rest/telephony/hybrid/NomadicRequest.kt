/*
 * Request body for the nomadic login call; both destination numbers are optional.
 */
package rest.telephony.hybrid

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so either one may be left out.
 */
@Serializable
@SerialName("com.torvitec.infra.rest.telephony.hybrid.NomadicRequest")
data class NomadicRequest(
    @SerialName("destinationRainbowNumber") val destinationRainbowNumber: String? = null,
    @SerialName("destinationExtNumber") val destinationExtNumber: String? = null
) {
    companion object
}
