/*
 * Fetches the network contacts from the company service and folds each one into the manager's
 * cache. It resets subscription and presence flags on each contact and marks cached contacts the
 * answer leaves out as unsubscribed. It then notifies contact listeners once. A failed fetch is
 * returned as a failure and logged.
 */
package contact

import app.network.api.RetrofitBuilder
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import java.util.ArrayList
import logging.Logger

class ResolveRosterContactsContinuation(
    private val manager: ContactCacheMgr,
) {
    suspend fun run(): RainbowResult<Unit> {
        Logger.debug("ContactCacheMgr", ">resolveRosterContacts")
        val result: RainbowResult<List<Contact>> =
            RetrofitBuilder.companyService.getNetworks()

        val mapped = if (result.isSuccess) {
            val contacts = result.value!!
            Logger.debug("ContactCacheMgr", "searchNetwork success ${contacts.size} results")
            // Known contacts that the server answer does not mention
            val unseen = ArrayList(manager.contactListNotifier.value)

            for (contact in contacts) {
                // When the cached entry is invalid, the server copy is merged in and replaces it,
                // so the flags below land on the live object.
                var cached = manager.createContactIfNotExistOrUpdate(contact)
                if (cached.invalid) {
                    manager.mergeContacts(contact, null)
                    manager.replaceContact(contact)
                    cached = contact
                }
                cached.isSubscribed = !contact.isPending
                cached.sortPending = true
                if (cached.presence == PresenceStatus.SUBSCRIBE ||
                    cached.presence == PresenceStatus.UNSUBSCRIBED
                ) {
                    // SUBSCRIBE or UNSUBSCRIBED left from earlier is cleared to OFFLINE first, and
                    // a non-roster contact is then forced back to UNSUBSCRIBED.
                    cached.setPresence(null, PresenceStatus.OFFLINE)
                }
                if (!contact.isRoster) {
                    cached.setPresence(null, PresenceStatus.UNSUBSCRIBED)
                }
                // Removal goes by equality on the cached object, so after the loop only contacts
                // the server did not return remain.
                unseen.remove(cached)
            }

            for (remaining in unseen) {
                (remaining as Contact).isSubscribed = false
            }

            manager.notifyContactsChanged()
            RainbowResult.success(Unit)
        } else {
            RainbowResult.failure<Unit>(result.error as Failure)
        }

        val error = mapped.error
        if (error != null) {
            Logger.error("ContactCacheMgr", "searchNetwork error $error")
        }
        return mapped
    }
}
