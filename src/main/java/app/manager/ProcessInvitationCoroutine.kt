package app.manager

import com.torvitec.app.status.InvitationStatus
import com.torvitec.infra.xmpp.packetextension.managementreceipt.UserInviteExtension

class ProcessInvitationCoroutine(
    private val extension: UserInviteExtension,
    private val owner: InvitationMgr
) {
    /**
     * Only RECEIVED and SENT statuses trigger a refresh of the matching invitation list; any other
     * status is ignored.
     */
    suspend fun process() {
        val invitation = extension.invite
        val status = invitation.status
        when {
            InvitationStatus.RECEIVED == status -> {
                RefreshReceivedInvitationsCoroutine(owner).refresh()
            }
            InvitationStatus.SENT == status -> {
                RefreshSentInvitations(owner).refresh()
            }
        }
    }
}
