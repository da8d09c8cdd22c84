/*
 * Serializable record tying an invitation link to its room and creator.
 */
package app.room2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class OpenInvite {
    var userId: String = ""
    var openInviteId: String = ""
    var roomId: String = ""
    var roomType: RoomType = RoomType.DEFAULT
    /**
     * Read and written under the JSON key invitationURL.
     */
    @SerialName("invitationURL")
    var invitationUrl: String = ""
}
