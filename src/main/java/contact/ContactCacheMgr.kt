/*
 * Keeps an in-memory cache of Contact objects and reconciles contacts that arrive from searches,
 * the webhook user endpoint and company search-by-ids with the entries it already holds. The
 * lookups scan the contacts set by JID, email, id, phone number or uniqueId, and most check the
 * own user first. createContactIfNotExistOrUpdate and addOrMergeContact either merge into an entry
 * that is found or insert the new one through replaceContact, and notifyContactsChanged publishes
 * a filtered, sorted list through contactListNotifier. onUpdate registers two extension providers
 * and a sync stanza listener on the connection, and onClose removes them.
 */
package contact

import android.content.Context
import app.chat.ChatDataStore
import app.manager.CallbackListener
import app.xmpp.WebSocketConnection
import app.directory.api.SearchByIdsRequest
import com.torvitec.infra.xmpp.packetextension.managementreceipt.DirectoryExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ImportStatusExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import contacts.search.ContactSearcher
import lifecycle.ShutdownAware
import infra.rest.listeners.Failure
import app.network.api.RetrofitBuilder
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import list.ArrayItemList
import privacy.SdpCleaner
import org.jxmpp.jid.impl.JidCreate
import logging.Logger
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArraySet
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.provider.ProviderManager

class ContactCacheMgr(private val context: Context, searchMgr: ContactSearcher, private val contactStore: ChatDataStore
) : CallbackListener, ShutdownAware {

    companion object {
        private const val TAG = "ContactCacheMgr"

        /**
         * Reads the signed-in user from the infrastructure singleton on every call, so lookups
         * always compare against the current user object.
         */
        fun getOwnContact(): Contact {
            return Infrastructure.InstanceHolder.getInstance().userMgr.user
        }

        /**
         * With a null contact the id is compared with null, so this returns true only when the own
         * contact's id is itself null.
         */
        fun isOwnContact(contact: Contact?): Boolean {
            return ContactCacheMgr.getOwnContact().id == contact?.id
        }
    }

    /**
     * Stored by onUpdate; onClose only unregisters anything when this has been set.
     */
    private var connection: AbstractXMPPConnection? = null

    internal val contactDatabase = ContactDatabase(context)

    /**
     * The same instance is added in onUpdate and removed in onClose, because removal needs the
     * identical listener object.
     */
    private val syncStanzaListener = ContactSyncListener(this)

    internal val contactsSet = LinkedHashSet<String>()

    /**
     * CopyOnWriteArraySet lets lookups iterate a snapshot while other threads add or remove
     * entries, and membership follows Contact's equality.
     */
    internal val contacts = CopyOnWriteArraySet<Contact>()

    /**
     * Filled by addOrMergeContact and emptied on shutdown.
     */
    internal val pendingContacts = ArrayItemList<Contact>()

    /**
     * Holds the last list published by notifyContactsChanged and starts empty.
     */
    internal val contactListNotifier = MutableStateFlow<List<Contact>>(emptyList())

    /**
     * Synchronized on this, shared with addOrMergeContact, so two concurrent callers cannot both
     * decide the contact is new. Lookup order is JID, then email, then id, and the first hit
     * absorbs searchedContact's fields and is returned instead of the argument. The own contact
     * can be returned by the JID or id lookup.
     */
    @Synchronized
    fun createContactIfNotExistOrUpdate(searchedContact : Contact): Contact {
        Logger.verbose(TAG, ">createContactIfNotExistOrUpdate; " + searchedContact.getDisplayName(""))

        // try to find contact already created by his jid
        var contact = getContactFromJid(searchedContact.jid)

        if (contact != null) {
            // if already created then merge contacts and return
            Logger.info(TAG, "Contact " + searchedContact.getDisplayName("") + " found by JID in ContactCacheMgr")
            mergeContacts(contact, searchedContact)
            return contact
        }

        // try to find contact already created by his email
        contact = getContactFromEmail(searchedContact.email)
        if (contact != null) {
            // if already created then merge contacts and return
            Logger.info(TAG, "Contact " + searchedContact.getDisplayName("") + " found by email in ContactCacheMgr")
            mergeContacts(contact, searchedContact)
            return contact
        }

        // try to find contact already created by his ID
        contact = getContactFromIdInternal(searchedContact.id)
        if (contact != null) {
            // if already created then merge contacts and return
            Logger.info(TAG, "Contact " + searchedContact.getDisplayName("") + " found by id in ContactCacheMgr")
            mergeContacts(contact, searchedContact)
            return contact
        }

        Logger.info(TAG, "Create New Contact " + searchedContact.getDisplayName("") + " in ContactCacheMgr")
        // if we are here contact is not known => add searchedContact to contactStore
        mergeContacts(searchedContact, null)
        // No JID, email or id matched, yet an entry with the same uniqueId can still be replaced
        // here.
        replaceContact(searchedContact)

        // Only newly inserted contacts flagged sortPending trigger a publish; the merge paths
        // above never republish.
        if (searchedContact.sortPending) {
            notifyContactsChanged()
        }

        return searchedContact
    }


    /**
     * On success the result wraps the cached instance returned by createContactIfNotExistOrUpdate,
     * which may be an older object merged with the fetched data. A null value with no error
     * becomes a "not found" failure.
     */
    suspend fun fetchContactById(contactId: String): RainbowResult<Contact?> {
       val result = RetrofitBuilder.webhookService.getUser(contactId)
       return result.value?.let { RainbowResult.success<Contact?>(createContactIfNotExistOrUpdate(it)) }
           ?: RainbowResult.failure(result.error ?: Failure("contact $contactId not found"))
    }

    fun getContactFromEmail(email: String?): Contact? {
        if (email.isNullOrEmpty()) {
            Logger.warn(TAG, "getContactFromEmail: email is null or empty")
            return null
        }
        val lastContactList = contacts

        for (contact in lastContactList) {
            if (!contact.invalid && contact != getOwnContact() && email.equals(contact.email, true)
            ) {
                return contact
            }
        }
        return null
    }

    /**
     * ProviderManager is global, so these parsers for "directory" and "import_status" in
     * jabber:iq:configuration apply to the whole process. The listener then receives normal and
     * chat messages.
     */
    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        ProviderManager.addExtensionProvider(
            "directory",
            "jabber:iq:configuration",
            ManagementExtension.Provider(DirectoryExtension::class.java)
        )
        ProviderManager.addExtensionProvider(
            "import_status",
            "jabber:iq:configuration",
            ManagementExtension.Provider(ImportStatusExtension::class.java)
        )
        this.connection?.addSyncStanzaListener(syncStanzaListener, MessageTypeFilter.NORMAL_OR_CHAT)
    }

    fun getContactFromIdInternal(contactId: String?): Contact? {
        if (contactId.isNullOrEmpty()) {
            Logger.warn(TAG, "getContactFromIdInternal: contactId is null or empty")
            return null
        }
        // The own contact is checked first because it is not looked up in contacts; unlike the
        // email lookup, invalid contacts can be returned here.
        val ownContact = getOwnContact()
        if (contactId == ownContact.id) {
            return ownContact
        }
        val lastContactList = contacts
        for (contact in lastContactList) {
            if (contact.id == contactId) {
                return contact
            }
        }
        return null

    }

    fun getContactFromJid(jabberId: String?) : Contact? {
        if(jabberId.isNullOrEmpty()) {
            Logger.warn(TAG, "getContactFromJid: jabberId is null or empty")
            return null
        }
        // The input is reduced to a bare JID, so "alice@host/phone" becomes "alice@host"; if
        // parsing fails, the SdpCleaner result is kept.
        var normalizedJid = SdpCleaner.normalize(jabberId)

        val jidNormalized = JidCreate.bareFromOrNull(normalizedJid)?.toString()
        if (!jidNormalized.isNullOrEmpty()) {
            normalizedJid = jidNormalized
        }

        val ownContact = getOwnContact()

        // The own JID is compared in bare form only, so an own JID that does not parse never
        // matches here.
        val ownContactJidNormalized = ownContact.jid?.let { JidCreate.bareFromOrNull(it)?.toString() }
        if (normalizedJid == ownContactJidNormalized) {
            if (getOwnContact().jid.isNullOrEmpty()) {
                return null
            }
            return ownContact
        }
        for (contact in contacts) {
            // Stored JIDs are reduced the same way, falling back to the raw value when they do not
            // parse, so both sides of the comparison use the same form.
            var contactJidMultipleNormalized = contact.jid?.let { JidCreate.bareFromOrNull(it)?.toString() }
            if (contactJidMultipleNormalized.isNullOrEmpty()) {
                contactJidMultipleNormalized = contact.jid
            }
            if (normalizedJid == contactJidMultipleNormalized) {
                return contact
            }
        }
        return null
    }

    fun getContactFromPhoneNumber(phoneNumber: String?): Contact? {
        if (phoneNumber.isNullOrEmpty()) {
            Logger.warn(TAG, "getContactFromPhoneNumber: number is null or empty")
            return null
        }
        // Numbers must match as exact strings, so "+33 1 23" and "+33123" differ. The own
        // contact's numbers are checked before the cache.
        for (number in getOwnContact().phoneNumbers) {
            if (number.number == phoneNumber) {
                return getOwnContact()
            }
        }
        // The return inside these inline lambdas leaves the whole method on the first match;
        // invalid contacts are skipped.
        contacts.forEach {
            if(!it.invalid) {
                val phoneNumbers = it.phoneNumbers
                phoneNumbers.forEach { number ->
                    if(number.number == phoneNumber) {
                        return it
                    }
                }
            }
        }

        return null
    }

    fun getContactFromUniqueId(uniqueId : String?): Contact? {
        if (uniqueId.isNullOrEmpty()) {
            Logger.warn(TAG, "getContactFromUniqueId: uniqueId is null or empty")
            return null
        }
        if (uniqueId == getOwnContact().uniqueId) {
            return getOwnContact()
        }

        // Unlike the email and phone lookups, invalid contacts can match here.
        contacts.forEach {
            if (it.uniqueId == uniqueId) {
                return it
            }
        }
        return null
    }

    fun refreshContact(contact: Contact): Contact? {
        // Without a primary phone number nothing is searched and null is returned.
        val primaryNumber = contact.getPrimaryPhone()?.number ?: return null
        // only the first search result is kept
        Infrastructure.InstanceHolder.getInstance().searchMgr.searchByPhoneNumber(primaryNumber).forEach {
            // Each search result is cast to Contact, which throws if it is another type; an empty
            // result falls through to null.
            val refreshedContact = it as Contact
            replaceContact(refreshedContact)
            return refreshedContact
        }
        return null
    }

    /**
     * First drops a jid-less USER duplicate that shares a number, then merges into the entry with
     * the same uniqueId or inserts the contact. A contact that is not yet pending is queued
     * through ArrayItemList.add when handleWithLowestPriority is true, otherwise it is appended to
     * its items list directly. A contact that is already pending only triggers notifyChanged, so
     * observers still see the merge.
     */
    @Synchronized
    fun addOrMergeContact(contact: Contact, handleWithLowestPriority: Boolean) {

        removeDuplicateUser(contact)

        val contactToHandle = getContactFromUniqueId(contact.uniqueId)?.let {
            it.mergeWith(contact)
            it
        } ?: run {
            replaceContact(contact)
            contact
        }

        if (!pendingContacts.snapshot().contains(contactToHandle)) {
            if(handleWithLowestPriority) {
                pendingContacts.add(contactToHandle)
            } else {
                pendingContacts.items.add(contactToHandle)
            }
        } else {
            pendingContacts.notifyChanged()
        }

    }

    // remove the first user contact without jid sharing a phone number with the given contact
    private fun removeDuplicateUser(contact: Contact) {
        if (contact.phoneNumbers.isEmpty()) {
            return
        }

        // The null check keeps the first qualifying contact: if two jid-less USER entries both
        // hold "123" and the new contact has "123", only the one met first is removed. It is
        // removed from contacts only, not from contactStore.
        var userContactToRemove: Contact? = null
        contacts.forEach { contactInLoop ->
            if ((userContactToRemove == null) && (contactInLoop.jid.isNullOrEmpty()) && (contactInLoop.contactType == ContactType.USER)) {
                contactInLoop.phoneNumbers.forEach {
                    val numberInLoop = it.number
                    contact.phoneNumbers.forEach {
                        if ((numberInLoop != null) && (numberInLoop == it.number)) {
                            userContactToRemove = contactInLoop
                        }
                    }
                }
            }
        }

        userContactToRemove?.let {
            contacts.remove(it)
        }
    }

    /**
     * A cached, resolved contact needs no request; otherwise the fetch runs fire-and-forget on the
     * services scope and its result is discarded.
     */
    fun resolveContactById(contactId: String) {
        Logger.info(TAG, "resolveContactById")

        if (getContactFromIdInternal(contactId)?.isResolved() == true) {
            return
        }

        Infrastructure.InstanceHolder.getInstance().services.launch {
            fetchContactById(contactId)
        }
    }

    /**
     * Selects mergeable contacts that are unresolved or lack a first name, collects their JIDs
     * (skipping contacts without one), removes duplicates and fetches them in one batch. Each
     * returned contact is merged through createContactIfNotExistOrUpdate. An empty selection fails
     * without any request.
     */
    suspend fun resolveDirectoryContacts(contactList: Set<Contact>): RainbowResult<Unit> = coroutineScope {
        Logger.debug(TAG, ">resolveDirectoryContacts")

        val contactsToSearch = ArrayList<String>()
        val partialContacts = contactList.filter { it.isMergeable() }.filter { !it.isResolved() || it.firstName.isNullOrEmpty() }
        partialContacts.forEach { contact ->
            contact.jid?.let {
                contactsToSearch.add(it)
            }
        }

        // This local set shadows the contactsSet field.
        val contactsSet = contactsToSearch.toSet()
        if (contactsSet.isEmpty()) {
            return@coroutineScope ErrorFactory.failure("contactsToSearch is empty")
        }

        val result = fetchContactsByJids(contactsSet)
        if (result.isSuccess) {
            for (contact in result.value as List<*>) {
                createContactIfNotExistOrUpdate(contact as Contact)
            }
            RainbowResult.success(Unit)
        } else {
            RainbowResult.failure<Unit>(result.error as Failure)
        }
    }

    /**
     * On error the given placeholder is marked invalid and notified, which removes it from email
     * and phone lookups.
     */
    private suspend fun resolveDirectoryContact(contactId: String, contact: Contact) {
        val result = RetrofitBuilder.webhookService.getUser(contactId)
        if (result.isSuccess) {
            createContactIfNotExistOrUpdate(result.value as Contact)
        }
        result.error?.let {
            contact.invalid = true
            contact.notifyUpdate()
        }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun resolveDirectoryContactsByIds(contactList: HashSet<Contact>): RainbowResult<Unit> = coroutineScope {
        Logger.debug(TAG, ">resolveDirectoryContactsByIds")

        val contactsToSearch = ArrayList<String>()
        val partialContacts = contactList.filter { it.isMergeable() }.filter { !it.isResolved() || it.firstName.isNullOrEmpty() }
        partialContacts.forEach { contact ->
            contact.id?.let {
                contactsToSearch.add(it)
            }
        }

        val contactsSet = contactsToSearch.toSet()
        if (contactsSet.isEmpty()) {
            return@coroutineScope ErrorFactory.failure("contactsToSearch is empty")
        }

        val result = RetrofitBuilder.companyService.searchByIds(SearchByIdsRequest(contactsSet))
        if (result.isSuccess) {
            for (contact in result.value as List<*>) {
                createContactIfNotExistOrUpdate(contact as Contact)
            }
            RainbowResult.success(Unit)
        } else {
            RainbowResult.failure<Unit>(result.error as Failure)
        }
    }

    /**
     * Removes the entry found by uniqueId, then adds the new object, which therefore goes to the
     * end of the set's iteration order. Readers between the two steps may see neither entry. If
     * the uniqueId belongs to the own contact, the removal does nothing unless that object is also
     * in contacts.
     */
    fun replaceContact(contact: Contact) {

        getContactFromUniqueId(contact.uniqueId)?.let {
            contacts.remove(it)
        }

        contacts.add(contact)
    }

    fun mergeContacts(contact: Contact, imported: Contact?) {
        // The identity check stops an object from being merged into itself.
        if (contact === imported) {
            // Nothing to do
            return
        }

        // A non-mergeable contact keeps its own fields but is still persisted below.
        if (imported != null) {
            if (contact.isMergeable()) {
                contact.mergeWith(imported)
            }
        }

        contactStore.updateContact(contact)
    }

    /**
     * Publishes the sorted list of contacts pending a sort
     */
    fun notifyContactsChanged() {
        // Keeps sortPending contacts that have at least one name part, company, id, email or
        // non-null nickname, then sorts them case-insensitively by display name, with a null name
        // counted as "". For example, "bob" and "Alice" become Alice, bob.
        val changedList = contacts
            .filter { it.sortPending && (!it.firstName.isNullOrEmpty() || !it.lastName.isNullOrEmpty() || !it.middleName.isNullOrEmpty() || !it.companyName.isNullOrEmpty() || !it.id.isNullOrEmpty() || !it.email.isNullOrEmpty() || it.nickname != null)}
            .toMutableList()

        // A comparator that becomes inconsistent mid-sort (names changing) can throw; the list is
        // then published in whatever order the sort left it.
        try {
            changedList.sortWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.getDisplayName("") ?: "" })
        } catch(e : IllegalArgumentException) {
            Logger.error(TAG, "List sorting while a contact is resolving or user settings synchro has changed the name format:", e)
        }

        contactListNotifier.value = changedList
    }

    /**
     * Only the pending queue is cleared; the cache, providers and listener are left in place.
     */
    override fun shutdown() {
        pendingContacts.clear()
    }

    override fun onClose() {
        // Runs only after onUpdate has stored a connection; it removes the global providers and
        // the same listener instance that onUpdate added.
        connection?.let {
            ProviderManager.removeExtensionProvider("directory", "jabber:iq:configuration")
            ProviderManager.removeExtensionProvider("import_status", "jabber:iq:configuration")
            it.removeSyncStanzaListener(syncStanzaListener)
        }
    }
}
