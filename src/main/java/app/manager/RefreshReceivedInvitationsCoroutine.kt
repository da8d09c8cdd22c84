/*
 * Reloads the user's pending received invitations and resolves each one through InvitationManager.
 * Only then is the list published to the owner's receivedInvites. The REST result is returned so
 * callers can test isSuccess or error.
 */
package app.manager

import logging.Logger
import app.status.Invitation
import app.network.api.RetrofitBuilder
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class RefreshReceivedInvitationsCoroutine(private val owner: InvitationManager) {
    suspend fun refresh(): RainbowResult<*> = coroutineScope {
        Logger.info(TAG, ">refreshReceivedInvitations")
        val queryParams: MutableMap<String, String> =
            LinkedHashMap()
        // Requests full records, limited to pending invitations.
        queryParams["format"] = "full"
        queryParams["status"] = "pending"
        val accountId = owner.dataStore.settings?.userId.orEmpty()
        val listener =
            RetrofitBuilder.webhookService.getReceivedInvitations(accountId, queryParams)
        val listeners = owner.receivedInvites
        if (listener.isSuccess) {
            val list = listener.value!!
            Logger.info(TAG, "fetching received invitations success " + list.size + " pending invitations")
            // Each invitation is resolved in its own child coroutine, and all of them are awaited
            // before the list is published. If any resolution throws, awaitAll fails the scope and
            // the list is not published.
            list.map { invitation ->
                async { ReceivedInvitationCoroutine(owner, invitation).resolve() }
            }.awaitAll()
            listeners.value = list
        }
        listener.error?.run {
            Logger.error("fetching received invitations error ", this, TAG)
        }
        listener
    }

    private class ReceivedInvitationCoroutine(
        private val owner: InvitationManager,
        private val invitation: Invitation
    ) {
        suspend fun resolve() {
            InvitationManager.resolveReceivedInvitation(owner, invitation)
        }
    }

    private companion object {
        const val TAG = "InvitationMgr"
    }
}
