package contact

import app.network.api.RetrofitBuilder
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.coroutineScope
import logging.Logger

/**
 * Retrieve from the company all the internal contacts and external contacts (aka as rainbow personal contacts).
 */
suspend fun ContactCacheMgr.fetchPersonalContacts(): RainbowResult<List<DirectoryInfo>> =
    coroutineScope {

        Logger.verbose("ContactCacheMgr", ">refreshPersonalContacts")

        val result = RetrofitBuilder.companyService.getDirectoryEntries()

        // The pending list is emptied only on success; after a failure it keeps its previous
        // contents.
        val handler = pendingContacts

        // Now process result
        val finalResult = when {
            result.isSuccess -> {

                // Success, we got something

                // Reset the pending list before adding the recovered contacts
                handler.replaceAll(emptyList())

                val contacts = result.value!!
                    .map {
                        // Normalizing before merging keeps the cache holding only normalized data.
                        it.normalize()
                        it
                    }

                // Add or merge each returned contact
                for (contact in contacts) {
                    // With false passed here, each contact is merged one at a time before a single
                    // change notification.
                    addOrMergeContact(contact, false)
                }

                // Observers are notified once, after all contacts have been merged.
                handler.notifyChanged()
                RainbowResult.success(contacts)
            }

            else -> RainbowResult.failure(result.error as Failure)
        }

        finalResult.onFailure {
            Logger.error("ContactCacheMgr", "error in refreshing personal contacts: $it")
        }
    }
