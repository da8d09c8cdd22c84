/*
 * Response of the media pillar request. The JSON key jid_im is read into mediaPillars through
 * StringListSerializer.
 */
package app.webrtc.settings

import app.serializers.StringListSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.webrtcsettings.MediaPillarsApiResponse")
data class MediaPillarsApiResponse(
    val rainbowPhoneNumber: String,
    val prefix: String,
    @SerialName("jid_im")
    @Serializable(with = StringListSerializer::class)
    val mediaPillars: List<String>
)
