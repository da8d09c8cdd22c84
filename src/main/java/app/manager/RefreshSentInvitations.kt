/*
 * Fetches the user's pending sent invitations in full format over REST. Each invitation is then
 * resolved concurrently before the list is published to the manager, sorted newest first. A failed
 * request is only logged and leaves the published list unchanged.
 */
package app.manager

import app.status.Invitation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import app.network.api.RetrofitBuilder
import logging.Logger

class RefreshSentInvitations(
    private val manager: InvitationManager,
) {
    suspend fun refreshSentInvitations(scope: CoroutineScope) = run {
        Logger.debug("InvitationMgr", ">refreshSentInvitations")

        val params = mapOf("format" to "full", "status" to "pending")

        RetrofitBuilder.webhookService.getSentInvitations(manager.dataStore.settings?.userId.orEmpty(), params).apply {
            if (isSuccess) {

                Logger.debug(
                    "InvitationMgr",
                    "fetching sent invitations success ${this.value!!.size} pending invitations"
                )
                // Each resolve runs as an async in the caller's scope, and awaitAll waits for all
                // of them (or throws on the first failure) before sorting.
                this.value!!.map { invite ->
                    scope.async { InvitationManager.resolveSentInvitation(manager, invite) }
                }.awaitAll()
                val temp = this.value!!.sortedWith(InvitationDateComparator())
                manager.sentInvites.value = temp
            }
            if (this.error != null) {
                Logger.debug("InvitationMgr", "fetching sent invitations error ${this.error?.message}")
            }
        }
    }

    // Newest invitations first
    class InvitationDateComparator : Comparator<Invitation> {
        override fun compare(o1: Invitation, o2: Invitation): Int {
            // The arguments are swapped to sort in descending order, so dates 1 and 2 come out as
            // 2, then 1; null dates go last.
            return compareValues(o2.date, o1.date)
        }
    }

}
