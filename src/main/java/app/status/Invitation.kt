package app.status

import app.serializers.DateSerializer
import kotlinx.serialization.Serializable
import status.InviteType
import java.util.Date

/**
 * An invitation to join the user's network, as the invitations REST calls and the "userinvite"
 * management message carry it.
 */
@Serializable
class Invitation(
    var id: String? = null,
    var type: InviteType? = null,
    var status: RequestStatus? = null,
    var invitingJid: String? = null,
    var invitingEmail: String? = null,
    var invitedJid: String? = null,
    var invitedEmail: String? = null,
    var invitedPhoneNumber: String? = null,
    @Serializable(with = DateSerializer::class)
    var date: Date? = null,
)
