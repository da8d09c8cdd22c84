/*
 * Suspends on resolving sent invitations for the given manager with null, returning the result.
 */
package app.manager

class ResolveSentInvitationContinuation(private val invitationMgr: InvitationManager) {

    suspend fun run(): Any? {
        return InvitationManager.resolveSentInvitation(invitationMgr, null)
    }
}
