/*
 * Refreshes one contact through the contact cache, fetching by id when the contact has one and by
 * JID otherwise. When notification is asked for and the contact is the current user, it then
 * broadcasts a customization-changed intent if the fetch succeeded.
 */
package app.manager

import android.content.Intent
import contact.Contact
import contact.fetchContactsByJids
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import logging.Logger

class LoadUserInfosCoroutine(
    private val contact: Contact,
    private val contactMgr: XmppContactMgr,
    private val notifyChange: Boolean
) {

    suspend fun run() {
        val id: String? = contact.id
        val result: RainbowResult<*>?
        if (id != null) result = contactMgr.contactCacheMgr.fetchContactById(id)
        else result = contactMgr.contactCacheMgr.fetchContactsByJids(setOfNotNull(contact.jid))
            // Like the fetch by id, the fetched contact is merged into the cache.
            .also { r -> (r.value as? List<*>)?.forEach { contactMgr.contactCacheMgr.createContactIfNotExistOrUpdate(it as Contact) } }

        // The broadcast needs all three: notifyChange, the contact equal to the current user, and
        // a successful fetch.
        if (notifyChange && contact == contactMgr.userMgr.user && result!!.isSuccess) {
            Logger.warn(TAG, "User customization has changed")
            Infrastructure.broadcastToSelf(Intent("act_rainbow_customization_changed"))
        }
    }

    companion object {
        val TAG: String = "XmppContactMgr"
    }
}
