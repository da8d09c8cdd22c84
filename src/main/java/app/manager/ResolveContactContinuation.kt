/*
 * Forwards to the manager's resolveInvitedContactByEmail with null and returns its contact or
 * null.
 */
package app.manager

import contact.Contact

internal class ResolveContactContinuation(
    private val manager: InvitationManager
) {
    suspend fun resolveInvitedContactByEmail(): Contact? {
        return manager.resolveInvitedContactByEmail(null)
    }
}
