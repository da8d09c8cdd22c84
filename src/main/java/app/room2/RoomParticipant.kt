/*
 * Serializable room participant entry that maps JSON keys onto properties and uses custom
 * serializers for the addition date and the Smack MUC role.
 */
package app.room2

import app.serializers.DateSerializer
import app.serializers.MUCRoleSerializer
import java.util.Date
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames
import org.jivesoftware.smackx.muc.MUCRole

@OptIn(ExperimentalSerializationApi::class)
@Serializable
class RoomParticipant {
    /**
     * Written as id; decoding also accepts userId.
     */
    @SerialName("id")
    @JsonNames("userId")
    var userId: String = ""
    @SerialName("jid_im")
    var jid: String = ""
    /**
     * Stays UNKNOWN when the key is missing.
     */
    var status: ParticipantStatus = ParticipantStatus.UNKNOWN
    @Serializable(with = DateSerializer::class)
    var additionDate: Date? = null
    var locked: Boolean = false
    /**
     * Decoding also accepts privilege; stays null when neither key appears.
     */
    @JsonNames("privilege")
    @Serializable(with = MUCRoleSerializer::class)
    var role: MUCRole? = null
    var invitingUserId: String? = null  // 邀请者的用户ID
}
