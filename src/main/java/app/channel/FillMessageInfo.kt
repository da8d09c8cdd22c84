/*
 * Fills in a channel item's owner and starts lookups concurrently in the caller's scope, returning
 * their results together. A locally stored contact for the channel id becomes the owner at once;
 * otherwise a remote fetch, after the infrastructure is ready, stores or updates the contact and
 * notifies listeners. A non-empty ownerId also starts a YoutubeInformationLambda lookup that
 * notifies listeners on success.
 */
package app.channel

import app.manager.YouTubeInformation
import app.tasks.YoutubeInformationLambda
import contact.Contact
import contact.fetchContactsByJids
import infrastructure.Infrastructure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class FillMessageInfo(
    private val mgr: ChannelManager,
    private val item: ChannelItem2
) {
    suspend operator fun invoke(scope: CoroutineScope): List<Any?> {
        val localContact = mgr.channelRepository.getContactFromJid(item.channelId)
        val jobs = mutableListOf<Deferred<Any?>>()

        if (localContact != null) {
            item.owner = localContact
        } else {
            // Owner not cached locally: look it up remotely
            jobs.add(
                scope.async {
                    val instance = Infrastructure.InstanceHolder.getInstance()
                    instance.awaitReady()
                    val result = mgr.channelRepository.fetchContactsByJids(setOfNotNull(item.channelId))
                    // Only a Contact as the first element of a list result counts.
                    val contact = (result.value as? List<*>)?.firstOrNull() as? Contact
                    if (result.isSuccess && contact != null) {
                        item.owner = mgr.channelRepository.createContactIfNotExistOrUpdate(contact)
                        mgr.notifyListeners()
                    }
                    result
                }
            )
        }

        item.ownerId?.let {
            if (it.isNotEmpty()) {
                jobs.add(
                    scope.async {
                        val result = coroutineScope { YoutubeInformationLambda(it).invoke(this) }
                        if (result.isSuccess) {
                            val youtube = result.value as YouTubeInformation?
                            mgr.notifyListeners()
                        }
                        result
                    }
                )
            }
        }
        // Empty when the owner was local and ownerId is null or empty; otherwise results in start
        // order.
        return jobs.awaitAll()
    }
}
