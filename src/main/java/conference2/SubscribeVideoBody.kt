/*
 * Serializable request body for subscribeRoomUser.
 */
package conference2

import conference.Priority
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.conference.SubscribeVideoBody")
data class SubscribeVideoBody(
    val dynamicFeed: Boolean,
    val subStreamLevel: Priority? = null,
    val media: String = "video",
    val resourceId: String? = null
) {
    /**
     * Lets callers omit dynamicFeed, which is always sent as false. Media and the other two fields
     * must be given explicitly.
     */
    constructor(subStreamLevel: Priority?, media: String, resourceId: String?) : this(
        dynamicFeed = false,
        subStreamLevel = subStreamLevel,
        media = media,
        resourceId = resourceId
    )
}
