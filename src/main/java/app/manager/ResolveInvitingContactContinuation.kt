/*
 * Suspends on the manager's inviting-contact resolution with a null argument and returns its
 * result.
 */
package app.manager

class ResolveInvitingContactContinuation(private val invitationMgr: InvitationManager) {

    suspend fun run(): Any? = invitationMgr.resolveInvitingContact(null)
}
