/*
 * Serializable request body for updateRoomUser, where only option is required and every other
 * field defaults to null.
 */
package conference2

import conference.Priority
import conference.TemporalLevel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.conference.UpdateConferenceBody")
data class UpdateConferenceBody(
    val option: String,
    val publisherId: String? = null,
    val subStreamLevel: Priority? = null,
    val temporalLevel: TemporalLevel? = null,
    val bitRate: Int? = null,
    val media: String? = null
) {
    /**
     * Same as the primary constructor except that the temporal level is always null.
     */
    constructor(option: String, publisherId: String?, subStreamLevel: Priority?, bitRate: Int?, media: String?) : this(
        option = option,
        publisherId = publisherId,
        subStreamLevel = subStreamLevel,
        temporalLevel = null,
        bitRate = bitRate,
        media = media
    )

    /**
     * Shortcut for an "update" option that carries only the publisher id and the stream level.
     */
    constructor(publisherId: String?, subStreamLevel: Priority?) : this(
        option = "update",
        publisherId = publisherId,
        subStreamLevel = subStreamLevel,
        temporalLevel = null,
        bitRate = null,
        media = null
    )
}
