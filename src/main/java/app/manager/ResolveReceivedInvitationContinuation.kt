package app.manager

class ResolveReceivedInvitationContinuation(private val invitationMgr: InvitationMgr) {

    suspend fun run(): Any? {
        // Resolves received invitations with no argument; the result is returned untyped.
        return InvitationMgr.resolveReceivedInvitation(invitationMgr, null)
    }
}
