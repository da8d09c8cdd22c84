package rest.voicemail

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.voicemail.VoicemailCounter")
data class VoicemailCounter(
    val type: String,
    @SerialName("new") val newCount: Int,
    @SerialName("old") val oldCount: Int
) {
    override fun toString(): String = "VoicemailCounter(type=$type, new=$newCount, old=$oldCount)"
}
