/*
 * Response of the ICE server request. ttl falls back to -1 when missing, and data goes through
 * IceServersListSerializer, which drops unusable entries.
 */
package app.webrtc.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.webrtc.PeerConnection

@Serializable
@SerialName("com.torvitec.infra.rest.webrtcsettings.IceServersApiResponse")
data class IceServersApiResponse(
    val ttl: Int = -1,
    @Serializable(with = IceServersListSerializer::class)
    val data: List<PeerConnection.IceServer>
)
