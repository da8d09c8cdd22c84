/*
 * Serializable recording state of a webinar, with snake-case wire values such as release_complete
 * set through SerialName.
 */
package app.webinar

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * State of a webinar's recording file.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.webinar.WebinarRecordingStatus")
enum class WebinarRecordingStatus {
    @SerialName("none") None,
    @SerialName("release_complete") ReleaseComplete,
    @SerialName("failed") Failed
}
