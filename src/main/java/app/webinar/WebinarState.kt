/*
 * Serializable webinar progress. Renaming a constant also changes its serialized value, because no
 * SerialName overrides it.
 */
package app.webinar

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Progress of a webinar; the constant names are the wire values.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.webinar.WebinarState")
enum class WebinarState {
    notStarted,
    started,
    ended
}
