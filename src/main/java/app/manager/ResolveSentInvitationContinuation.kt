package app.manager

class ResolveSentInvitationContinuation(private val invitationMgr: InvitationMgr) {

    suspend fun run(): Any? {
        // Resolves sent invitations with no argument; the result is returned untyped.
        return InvitationMgr.resolveSentInvitation(invitationMgr, null)
    }
}
