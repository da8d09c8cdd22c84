/*
 * Serializable shape of one ICE server, used by IceServerSerializer; each field is nullable.
 */
package app.webrtc.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("IceServer")
internal class IceServerData(
    val urls: String?,
    val username: String?,
    val credential: String?
)
