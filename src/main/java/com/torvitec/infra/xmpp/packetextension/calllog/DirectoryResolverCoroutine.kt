package com.torvitec.infra.xmpp.packetextension.calllog

import contact.Contact
import contact.ContactCacheMgr
import contact.ContactType
import kotlinx.coroutines.coroutineScope
import contact.fetchDirectoryContactById
import contact.fetchOffice365Details

/**
 * Only OFFICE and PERSONAL_DIRECTORY contacts are fetched; any other type returns at once with
 * nothing done.
 */
class DirectoryResolverCoroutine(private val contact: Contact, private val manager: ContactCacheMgr) {
    suspend fun resolve() {
        if (contact.contactType === ContactType.OFFICE) {
            manager.fetchOffice365Details(contact)
        } else if (contact.contactType === ContactType.PERSONAL_DIRECTORY) {
            manager.fetchDirectoryContactById(contact)
        }
    }
}
