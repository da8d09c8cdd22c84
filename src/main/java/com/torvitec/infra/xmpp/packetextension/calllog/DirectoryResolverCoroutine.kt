package com.torvitec.infra.xmpp.packetextension.calllog

import contact.Contact
import contact.ContactCacheMgr
import contact.ContactType
import contact.FetchDirectoryContactByIdCoroutine
import contact.FetchOffice365DetailsCoroutine
import kotlinx.coroutines.coroutineScope

/**
 * Only OFFICE365 and PERSONAL_DIRECTORY contacts are fetched; any other type returns at once with
 * nothing done.
 */
class DirectoryResolverCoroutine(private val contact: Contact, private val manager: ContactCacheMgr) {
    suspend fun resolve() {
        if (contact.getContactType() === ContactType.OFFICE365) {
            coroutineScope(FetchOffice365DetailsCoroutine(contact, manager))
        } else if (contact.getContactType() === ContactType.PERSONAL_DIRECTORY) {
            coroutineScope(FetchDirectoryContactByIdCoroutine(contact, manager))
        }
    }
}
