/*
 * Serializable recording state: a status defaulting to None and an optional file id.
 */
package app.webinar

import kotlinx.serialization.Serializable

@Serializable
data class WebinarRecording(
	@JvmField
	var status: WebinarRecordingStatus = WebinarRecordingStatus.None,
	@JvmField
	var fileId: String? = null
) {
	companion object
}
