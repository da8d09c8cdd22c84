/*
 * Keeps an XMPP connection's invitation handling in one place and resolves the other party of each
 * invitation to a contact. onUpdate stores the connection, registers a parser for userinvite
 * elements and adds the invite listener; onClose removes them. On a new, non-resumed login it
 * fetches received invitations and then sent invitations. The find and get methods look for a
 * contact in the cache first, then in local search, then on the server. When nothing is found they
 * fall back to a new contact built from the data they were given.
 */
package app.manager

import app.directory.api.SearchByEmailsRequest
import app.network.api.RetrofitBuilder
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.UserInviteExtension
import contact.Contact
import contact.Contact2
import contact.ContactCacheMgr
import contact.ContactField
import contact.PhoneNumber
import contact.PresenceStatus
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.Logger
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.provider.ProviderManager
import privacy.SdpCleaner

/**
 * Acts as the connection callback for onUpdate and onClose and as the Smack connection listener,
 * so one instance holds the connection and the listeners registered on it.
 */
class InvitationManager(
    val contactCache: contact.ContactCacheMgr,
    val dataStore: app.lifecycle.ResourceProvider
) : ConnectionListener, CallbackListener {

    /**
     * Stays null until onUpdate runs, and onClose unregisters only when it has been set.
     */
    var connection: org.jivesoftware.smack.AbstractXMPPConnection? = null
    /**
     * Both invitation lists are exposed as state flows and start empty.
     */
    val receivedInvites = MutableStateFlow(emptyList<app.status.Invitation>())
    val sentInvites = MutableStateFlow(emptyList<app.status.Invitation>())
    /**
     * Built once so the same instance that onUpdate adds is the one onClose removes.
     */
    val listener = UserInviteListener(this)

    companion object {
        // The inviting JID takes precedence, and the email is used only when the JID is null or
        // empty; with neither, nothing happens.
        suspend fun resolveReceivedInvitation(manager: InvitationManager, invite: app.status.Invitation) {
            Logger.verbose("InvitationMgr", ">resolveReceivedInvitation")
            val jid = invite.invitingJid
            val email = invite.invitingEmail

            if (!jid.isNullOrEmpty()) {
                manager.fetchContactByJid(jid)
            } else if (!email.isNullOrEmpty()) {
                val contact = manager.contactCache.getContactFromEmail(email)
                if (contact == null) {
                    Contact().addEmailAddress(ContactField.ContactFieldType.WORK, email)
                }
            }
        }

        // Tries the invited JID, then the email, then the phone number, and uses only the first
        // that is non-empty.
        suspend fun resolveSentInvitation(manager: InvitationManager, invite: app.status.Invitation) {
            Logger.verbose("InvitationMgr", ">resolveSentInvitation")
            val jid = invite.invitedJid
            val email = invite.invitedEmail
            val phone = invite.invitedPhoneNumber

            if (!jid.isNullOrEmpty()) {
                manager.getOrCreateContact(jid, invite)
            } else if (!email.isNullOrEmpty()) {
                manager.findContactByEmail(email)
            } else if (!phone.isNullOrEmpty()) {
                manager.findContactByMobile(phone)
            }
        }
    }

    override fun onUpdate(conn: app.xmpp.WebSocketConnection) {
        connection = conn
        // Registers the parser before the listener is added, so messages that arrive afterwards
        // carry the userinvite extension parsed.
        ProviderManager.addExtensionProvider(
            "userinvite", "jabber:iq:configuration",
            ManagementExtension.Provider(UserInviteExtension::class.java),
        )
        connection?.addConnectionListener(this)
        // The NORMAL type filter passes only messages of type normal to the listener.
        connection?.addSyncStanzaListener(listener, MessageTypeFilter.NORMAL)
    }

    override fun authenticated(conn: org.jivesoftware.smack.XMPPConnection, resumed: Boolean) {
        // A resumed session skips the refresh, so only a fresh login reloads both invitation
        // lists.
        if (!resumed) {
            infrastructure.Infrastructure.InstanceHolder.getInstance().services.launch {
                // Each coroutineScope waits for all of its children, so fetching sent invitations
                // starts only after received invitations are done.
                coroutineScope { fetchReceivedInvitations() }
                coroutineScope { fetchSentInvitations() }
            }
        }
    }

    private suspend fun fetchReceivedInvitations() {
        RefreshReceivedInvitationsCoroutine(this).refresh()
    }

    /**
     * The scope is passed on so that work launched inside refreshSentInvitations finishes before
     * this function returns.
     */
    private suspend fun fetchSentInvitations() = coroutineScope {
        RefreshSentInvitations(this@InvitationManager).refreshSentInvitations(this)
    }

    /**
     * Always returns a contact, checking in order the cache, local search and the remote
     * searchByEmails call; a miss at every stage yields a new contact holding only the work email.
     */
    suspend fun findContactByEmail(email: String): Contact {
        contactCache.getContactFromEmail(email)?.let { return it }
        val searchMgr = infrastructure.Infrastructure.InstanceHolder.getInstance().searchMgr
        val result = searchMgr.searchLocalContactByEmail(email)
        // A search error or a value that is not a list counts as no local match.
        val local = if (result.error == null) result.value as? List<Contact2> else null
        if (!local.isNullOrEmpty()) return local[0] as Contact

        val newContact = Contact()
        newContact.addEmailAddress(ContactField.ContactFieldType.WORK, email)

        // A remote hit is flagged as new and merged into the email-only contact. An empty remote
        // list or a failed call still returns that contact unmerged.
        val apiResult = RetrofitBuilder.companyService.searchByEmails(SearchByEmailsRequest(listOf(email)))
        val remoteResult = if (apiResult.isSuccess) {
            (apiResult.value as List<Contact>).firstOrNull()?.let { c ->
                c.isNewContact = true
                newContact.mergeWith(c)
            }
            RainbowResult.success(newContact)
        } else {
            RainbowResult.failure(apiResult.error as Failure)
        }
        return if (remoteResult.error == null) remoteResult.value ?: newContact else newContact
    }

    /**
     * Checks the own contact first, then cached contacts, skipping invalid ones, and the first
     * match wins. A null or empty number only logs a warning before the local and remote lookups.
     */
    suspend fun findContactByMobile(number: String?): Contact {
        var found: Contact? = null
        if (number.isNullOrEmpty()) {
            Logger.warning("ContactCacheMgr", "getContactFromMobilePhoneNumber: number is null or empty")
        } else {
            val ownContact = ContactCacheMgr.getOwnContact()
            if (ownContact.hasPhoneNumber(number)) {
                found = ownContact
            } else {
                for (c in contactCache.contacts) {
                    if (!c.invalid && c.hasPhoneNumber(number)) {
                        found = c
                        break
                    }
                }
            }
        }
        if (found != null) return found

        val searchMgr = infrastructure.Infrastructure.InstanceHolder.getInstance().searchMgr
        val local = searchMgr.searchByPhoneNumber(number)
        if (!local.isNullOrEmpty()) return local[0] as Contact

        val newContact = Contact()
        newContact.addPhoneNumber(number, null, PhoneNumber.PhoneNumberType.MOBILE)

        val apiResult = RetrofitBuilder.companyService.getUsersByPhoneNumber(number.orEmpty())
        val remoteResult = if (apiResult.isSuccess) {
            // Treats a successful response as a single contact rather than a list.
            val c = apiResult.value as Contact
            c.isNewContact = true
            newContact.mergeWith(c)
            RainbowResult.success(newContact)
        } else {
            RainbowResult.failure(apiResult.error as Failure)
        }
        return if (remoteResult.error == null) remoteResult.value ?: newContact else newContact
    }

    /**
     * Returns a cached contact only if it has a JID. Otherwise it fetches by JID, and failing that
     * it stores a placeholder built from the invitation. In both first paths an UNSUBSCRIBED
     * presence is moved to SUBSCRIBE.
     */
    suspend fun getOrCreateContact(jid: String, invite: app.status.Invitation): Contact {
        val existing = contactCache.getContactFromIdInternal(jid)
        if (existing != null && !existing.jid.isNullOrEmpty()) {
            if (existing.presence == PresenceStatus.UNSUBSCRIBED) {
                existing.setPresence(null, PresenceStatus.SUBSCRIBE)
            }
            return existing
        }

        val fetchResult = contactCache.fetchContactById(jid)
        val fetched = if (fetchResult.error == null) fetchResult.value else null
        if (fetched != null) {
            if (fetched.presence == PresenceStatus.UNSUBSCRIBED) {
                fetched.setPresence(null, PresenceStatus.SUBSCRIBE)
            }
            // Goes through createContactIfNotExistOrUpdate, so the fetched contact is stored in or
            // merged into the cache.
            return contactCache.createContactIfNotExistOrUpdate(fetched)
        }

        // The placeholder gets only the invitation fields that are non-empty; the phone number is
        // added as WORK_MOBILE.
        val placeholder = Contact()
        val invitedJid = invite.invitedJid
        val invitedPhoneNumber = invite.invitedPhoneNumber
        val invitedEmail = invite.invitedEmail
        if (!invitedJid.isNullOrEmpty()) placeholder.jid = invite.invitedJid
        if (!invitedEmail.isNullOrEmpty()) placeholder.addEmailAddress(ContactField.ContactFieldType.WORK, invitedEmail)
        if (!invitedPhoneNumber.isNullOrEmpty()) placeholder.addPhoneNumber(invitedPhoneNumber, invitedPhoneNumber, PhoneNumber.PhoneNumberType.WORK_MOBILE)
        return contactCache.createContactIfNotExistOrUpdate(placeholder)
    }

    /**
     * Unlike the find methods, this returns null when the contact is neither cached nor fetched
     * without error.
     */
    suspend fun fetchContactByJid(jid: String): Contact? {
        contactCache.getContactFromIdInternal(jid)?.let { return it }
        val result = contactCache.fetchContactById(jid)
        return if (result.error == null) result.value else null
    }

    override fun onClose() {
        // Skips cleanup when onUpdate never supplied a connection.
        if (connection != null) {
            ProviderManager.removeExtensionProvider("userinvite", "jabber:iq:configuration")
            connection?.removeConnectionListener(this)
            connection?.removeSyncStanzaListener(listener)
        }
    }
}
