/*
 * Suspends on resolving received invitations for the given manager with null, returning the
 * result.
 */
package app.manager

class ResolveReceivedInvitationContinuation(private val invitationMgr: InvitationManager) {

    suspend fun run(): Any? {
        return InvitationManager.resolveReceivedInvitation(invitationMgr, null)
    }
}
