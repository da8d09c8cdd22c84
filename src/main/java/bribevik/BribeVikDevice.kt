/*
 * Describes a device for serialization. Decoding requires deviceId and type, while the other
 * fields fall back to empty strings or false.
 */
package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.BribeVikDevice")
data class BribeVikDevice(
    val id: String = "",
    val deviceId: String,
    val type: String,
    val jid_wrg: String = "",
    val monolineIncomingMode: Boolean = false
)
{
    /**
     * The text leaves out monolineIncomingMode.
     */
    override fun toString(): String =
        "BribeVikDevice id=$id deviceId=$deviceId type=$type jid_wrg=$jid_wrg"

	companion object
}
