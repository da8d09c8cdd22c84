/*
 * Loads the pinned messages of one conversation, serving PinManager's cache when its entry has
 * loaded == false and otherwise asking the hosting service. During a request the peer's entry is
 * held with loaded = false, either the existing entry or an empty placeholder, so overlapping
 * calls return that cached list instead of requesting again. On failure that state is rolled back
 * so a later call retries.
 */
package pins2

import app.network.api.RetrofitBuilder
import app.pin.PinMessage
import app.tasks.resolveTasksIfNeeded
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import app.manager.Conversation
import contact.ErrorFactory
import infrastructure.Infrastructure
import infrastructure.ServiceContainer
import kotlinx.coroutines.coroutineScope
import logging.Logger

@Suppress("DeferredIsResult")
suspend fun PinManager.getPinnedMessagesInConversation(conversation: Conversation): RainbowResult<List<PinMessage>> = coroutineScope {
    Logger.info("PinMgr", ">getPinnedMessagesInConversation")

    val loggedInUserId = (Infrastructure.InstanceHolder.getInstance().platformServices as ServiceContainer).configStore.userId

    val peerId = conversation.peerId

    if (peerId.isNullOrEmpty()) {
        Logger.error("UserMgr", "conversation parameter is null or has no peerId")
        return@coroutineScope ErrorFactory.createFailure("conversation parameter is null or has no peerId")
    }

    val conversationStoredPins = peerPins.firstOrNull { it.peerId == conversation.peerId }
    // toList returns a copy, so callers cannot change the cached list.
    if (conversationStoredPins != null && !conversationStoredPins.loaded) return@coroutineScope RainbowResult.success(conversationStoredPins.pins.toList())

    // The placeholder is added only when no entry exists; success replaces it, failure removes it.
    val placeholder = PeerPins(peerId, ArrayList())
    if (conversationStoredPins != null) {
        conversationStoredPins.loaded = false
    } else {
        peerPins.add(placeholder)
    }

    // Group conversations are fetched under rooms, all others under users.
    val kind = if (conversation.isGroup) "rooms" else "users"

    val result = RetrofitBuilder.hostingService.getPins(loggedInUserId.orEmpty(), kind, peerId)

    val resultList: RainbowResult<List<PinMessage>>

    if (result.isSuccess) {
        val list = ArrayList(result.value)

        // Collects and then removes every entry for this peer, which also discards the placeholder
        // or the reused entry. A single fresh PeerPins with loaded false is left.
        val temp = ArrayList<PinManager.PeerPins>()
        peerPins.forEach {
            if (it.peerId == peerId) temp.add(it)
        }

        peerPins.removeAll(temp)

        // Store new pins
        peerPins.add(PeerPins(peerId, list))

        resolveTasksIfNeeded(
            list,
            jid = conversation.jid,
            onDone = SingleValueCallback(this@getPinnedMessagesInConversation, peerId),
        )

        resultList = RainbowResult.success(list)
    }
    else {
        // Restores the stale flag on an existing entry or drops the placeholder, so the next call
        // fetches again.
        if (conversationStoredPins != null) conversationStoredPins.loaded = true
        else peerPins.remove(placeholder)
        resultList = RainbowResult.failure(result.error as Failure)
    }

    resultList.error?.let {
        Logger.warn("PinMgr", ">getPinnedMessagesInConversation Fetch pins for conversation : $it")
    }

    resultList
}
