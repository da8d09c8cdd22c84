package app.manager

import kotlinx.coroutines.coroutineScope
import status.InviteType
import com.torvitec.infra.xmpp.packetextension.managementreceipt.UserInviteExtension

class ProcessInvitationCoroutine(
    private val extension: UserInviteExtension,
    private val owner: InvitationManager
) {
    /**
     * Only RECEIVED and SENT types trigger a refresh of the matching invitation list; any other
     * status is ignored.
     */
    suspend fun process() {
        val invitation = extension.invite
        val type = invitation.type
        when {
            InviteType.RECEIVED == type -> {
                RefreshReceivedInvitationsCoroutine(owner).refresh()
            }
            InviteType.SENT == type -> {
                coroutineScope { RefreshSentInvitations(owner).refreshSentInvitations(this) }
            }
        }
    }
}
