/*
 * Builds a call-log entry from a received notification by copying fields from its call-log event.
 * When the current user placed a one-to-one call, the callee's details replace the caller's, so
 * the entry describes the other party. The constructor then calls computeContact, which finds or
 * creates the Contact for that party in the contact cache and starts background directory
 * resolution. Entries compare by date, which CallLogGroup uses to order groups.
 */
package com.torvitec.infra.xmpp.packetextension.calllog

import contact.Contact
import contact.ContactType
import contact.PhoneNumber
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import logging.Logger
import java.util.Date

class CallLog(iQNotificationPacketExtension: ICallLogPacketExtension, userJid: String) : Comparable<CallLog> {
    val id: String?
    @JvmField
    val callId: String?
    val date: Date
    val type: String?
    val state: String?
    lateinit var contact: Contact
    val isConference: Boolean
    var read: Boolean = false
    var caller: String?
    @JvmField
    var firstName: String?
    var lastName: String?
    var displayName: String?
    val calledNumber: String?
    val number: String?
    var origin: String?
    var userId: String?
    val isCurrentUser: Boolean

    init {
        id = iQNotificationPacketExtension.id
        callId = iQNotificationPacketExtension.callLogEvent.callId
        // timestamp is taken as milliseconds since the epoch, as java.util.Date expects.
        date = Date(iQNotificationPacketExtension.timestamp)
        type = iQNotificationPacketExtension.callLogEvent.type
        state = iQNotificationPacketExtension.callLogEvent.state
        // Only the exact service value "conference" marks a conference; null or any other value
        // gives false.
        isConference = "conference" == iQNotificationPacketExtension.callLogEvent.service
        // read is a nullable Boolean, so comparing with true turns null into false.
        read = iQNotificationPacketExtension.callLogEvent.read == true
        caller = iQNotificationPacketExtension.callLogEvent.caller
        firstName = iQNotificationPacketExtension.callLogEvent.firstName
        lastName = iQNotificationPacketExtension.callLogEvent.lastName
        displayName = iQNotificationPacketExtension.callLogEvent.displayName
        calledNumber = iQNotificationPacketExtension.callLogEvent.calledNumber
        number = iQNotificationPacketExtension.callLogEvent.number
        origin = iQNotificationPacketExtension.callLogEvent.origin
        userId = iQNotificationPacketExtension.callLogEvent.userId
        val callerNumber = iQNotificationPacketExtension.callLogEvent.callerNumber
        val callerIsRestrictedNumber =
            callerNumber == "anonymous" || callerNumber == "****"
        // Case is ignored, so a caller JID that differs from userJid only in letter case still
        // counts as the current user.
        isCurrentUser = userJid.equals(iQNotificationPacketExtension.callLogEvent.caller, ignoreCase = true)
        // For an outgoing one-to-one call the other party is the callee, so caller, names, origin
        // and userId are overwritten with callee values; conferences keep the caller fields.
        if (isCurrentUser && !isConference) {
            caller = iQNotificationPacketExtension.callLogEvent.callee
            firstName = iQNotificationPacketExtension.callLogEvent.calleeFirstName
            lastName = iQNotificationPacketExtension.callLogEvent.calleeLastName
            displayName = iQNotificationPacketExtension.callLogEvent.calleeDisplayName
            origin = iQNotificationPacketExtension.callLogEvent.calleeOrigin
            userId = iQNotificationPacketExtension.callLogEvent.calleeUserId
        }
        // type: phone is for anonymous call or external call
        computeContact()
    }

    /**
     * Orders by date ascending; entries with equal dates compare as 0.
     */
    override fun compareTo(other: CallLog): Int {
        return date.compareTo(other.date)
    }

    /**
     * Lookup order is JID, then userId as unique id, then the caller string as a phone number, and
     * the first non-null hit wins. It reads caller and userId, so it must run after init has
     * swapped in callee values.
     */
    fun computeContact() {
        val cacheMgr = Infrastructure.InstanceHolder.getInstance().contactCacheMgr
        val jid = caller
        var foundContact: Contact? = cacheMgr.getContactFromJid(jid)
        if (foundContact == null) {
            foundContact = cacheMgr.getContactFromUniqueId(userId)
            if (foundContact == null) {
                foundContact = cacheMgr.getContactFromPhoneNumber(
                    jid
                )
            }
        }

        // Directory (Office 365, personal directory) contacts are completed in the background.
        val resolver = { contact: Contact, _: Boolean ->
            Infrastructure.InstanceHolder.getInstance().services.launch {
                DirectoryResolverCoroutine(contact, cacheMgr).resolve()
            }
        }
        // Local copies of the properties give stable vals for the branches below, including the
        // null check on calledNumber.
        val isCurrentUser = isCurrentUser
        val displayName = displayName
        val firstName = firstName
        val lastName = lastName
        val calledNumber = calledNumber

        if (foundContact != null) {
            // The resolver ignores its second argument, so existing and new contacts are resolved
            // the same way.
            resolver(foundContact, false)
            if (foundContact!!.contactType === ContactType.USER) {
                val firstNameFromContact = foundContact!!.firstName
                // Log names only fill a USER contact whose first name is null or empty; a
                // non-empty first name keeps all three cached names.
                if (firstNameFromContact == null || firstNameFromContact!!.length == 0) {
                    foundContact!!.firstName = firstName
                    foundContact!!.lastName = lastName
                    foundContact!!.displayName = displayName
                }
            }
            this.contact = foundContact
        } else {
            //create new contact in cache
            Logger.i("CallLog", "Contact for callLog doesn't exist - create it")
            val newContact = Contact()
            resolver(newContact, true)
            // A "phone" log whose caller has no "@" is a bare number rather than a JID; the values
            // "****" and "anonymous" leave the new contact without names or numbers.
            if ("phone" == type && jid != null && !jid.contains("@")) {
                if (jid == "****" || jid == "anonymous") {
                    // anonymous or restricted call
                } else {
                    // external call to be manage as a new contact with phone number
                    newContact.firstName = firstName
                    newContact.lastName = lastName
                    newContact.displayName = displayName
                    val phoneNumber = PhoneNumber(jid, PhoneNumber.PhoneNumberType.WORK)
                    newContact.addPhoneNumber(phoneNumber)
                }
            } else {
                // contact with jid (be a user contact)
                newContact.firstName = firstName
                newContact.lastName = lastName
                newContact.displayName = displayName
                newContact.jid = jid
                // On an outgoing call the dialled number is also attached to the new contact as a
                // WORK number.
                if (isCurrentUser && calledNumber != null) {
                    val phoneNumber = PhoneNumber(calledNumber, PhoneNumber.PhoneNumberType.WORK)
                    newContact.addPhoneNumber(phoneNumber)
                }
            }
            // OFFICE and PERSONAL_DIRECTORY contacts are kept local and not put in the cache;
            // all others are merged into the cache and then resolved asynchronously.
            if (newContact.contactType === ContactType.OFFICE || newContact.contactType === ContactType.PERSONAL_DIRECTORY) {
                this.contact = newContact
            } else {
                // refreshContact is tried first; only if it gives null is the contact created or
                // updated in the cache, and the cached result, not newContact, becomes
                // this.contact.
                this.contact = cacheMgr.refreshContact(newContact)
                        ?: cacheMgr.createContactIfNotExistOrUpdate(newContact)
                // Resolution runs in a coroutine on services, so it may finish after the
                // constructor has returned.
                Infrastructure.InstanceHolder.getInstance().services.launch {
                    cacheMgr.resolveDirectoryContacts(setOf(contact))
                }
            }
        }

        // On outgoing calls, the contact's first phone number exactly equal to number gets
        // calledNumber; if number is null or nothing matches, nothing changes. Example: number
        // "1234" matches a stored "1234" but not "+1234".
        if (isCurrentUser && calledNumber != null) {
            number?.let {
                contact.phoneNumbers.firstOrNull { phoneNumber -> phoneNumber.number == it }?.apply {
                    this.calledNumber = calledNumber
                }
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
