/*
 * Keeps the app's call sessions, keyed by the part of a call id before '#', and builds or
 * refreshes them from incoming call events. updateSession takes a CallDraft, finds or creates the
 * session for its prefix, sets its state, and rebuilds its participants by matching each event
 * party to a cached contact by IM endpoint, then by phone number, and otherwise by creating one.
 * The create, get and remove methods are @Synchronized on the manager, so
 * getOrCreateSession(sessionId) checks and inserts under one lock. findSessionByCallId removes the
 * session it returns, so it can hand out a session only once.
 */
package app.session

import app.routing.RoutingManager
import contact.Contact
import contact.ContactCacheMgr
import contact.PhoneNumber
import datamodel.RoutineInfo
import infrastructure.Infrastructure
import java.util.Collections
import logging.Logger
import rest.telephony.hybrid.CallDraft

class SessionManager(val contactRepository: ContactCacheMgr, val routingMgr: RoutingManager) {

    val sessions: MutableMap<String, CallSession> = Collections.synchronizedMap(LinkedHashMap())

    /**
     * Calls of the supervised users (supervision events), by user.
     */
    val supervisedSessions = HashMap<Contact, ArrayList<RoutineInfo>>()
    private val matchLock: HashMap<Any, Any> = HashMap()

    /**
     * Builds a probe contact with the uri as id and, when a number is given, that number as a WORK
     * number; refreshContact is tried first, and if it yields null or no number was given, the
     * repository creates or updates the contact.
     */
    fun resolveContact(uri: String?, phoneNumber: String?): Contact {
        val contact = Contact()
        contact.id = uri
        var contact2: Contact? = null
        if (!phoneNumber.isNullOrEmpty()) {
            contact.addPhoneNumber(phoneNumber, phoneNumber, PhoneNumber.PhoneNumberType.WORK)
            contact2 = contactRepository.refreshContact(contact)
        }
        return contact2 ?: contactRepository.createContactIfNotExistOrUpdate(contact)
    }

    /**
     * Create a new call session
     *
     * @param sessionId Identify the call session
     * @return a new Call session
     */
    @Synchronized
    fun createSession(sessionId: String): CallSession {
        Logger.debug(TAG, "Create session ".plus(sessionId))
        // Any session already stored under sessionId is replaced, so callers that must keep an
        // existing one go through getOrCreateSession.
        return CallSession(sessionId).also {
            sessions[sessionId] = it
            logSessions()
        }
    }

    @Synchronized
    fun logSessions() {
        // With ids A and B the output is "SessionIds = [ ,A,B ]", since a comma is written before
        // every id.
        val builder = StringBuilder("SessionIds = [ ")
        for (p in sessions.keys) {
            builder.append(",").append(p)
        }
        builder.append(" ]")
        Logger.debug(TAG, builder.toString())
    }

    /**
     * Find the session with the given session ID
     *
     * @param parentSessionId The session ID to search for
     */
    @Synchronized
    fun getSession(parentSessionId: String?): CallSession? {
        // A null id returns null without reading the map.
        return parentSessionId?.let {
            sessions[it]
        }
    }

    /**
     * Fetch call session with given events
     *
     * @param event is triggering session lookup, add session if needed
     * @return Call session
     */
    fun updateSession(event: CallDraft): CallSession {
        val callContacts = event.participants
        // Only the prefix keys the session, so events "abc#1" and "abc#2" update the same session
        // "abc".
        val callId = event.sessionId.split("#")
        val callSession = getOrCreateSession(callId[0])
        val callParticipants = callSession.participants
        val newCallState = event.state
        // onHold is true only for a HELD event whose full session id differs from the callId the
        // session stores.
        callSession.onHold = newCallState == CallState.HELD && event.sessionId != callSession.callId
        // While callId still equals the prefix, it takes the full call id from the first
        // event.
        if (callSession.callId == callSession.description) callSession.callId = event.sessionId
        // UNKNOWN events keep the current state and participants; a known state with a non-empty
        // participant list rebuilds the list from scratch.
        if (newCallState != CallState.UNKNOWN) {
            callSession.setCallState(newCallState)
            if (callContacts.isNotEmpty()) callParticipants.clear()
        }
        for (callContact in callContacts) {
            val tmpUri = callContact.endpointIm
            val tmpAddr = callContact.endpointTel
            // Lookup order is IM endpoint, then phone number; "anonymous" and "****" get a new
            // blank Contact with no lookup, any other number goes through resolveContact.
            var matchingContact = contactRepository.getContactFromJid(tmpUri)
            if (matchingContact == null) {
                matchingContact = contactRepository.getContactFromPhoneNumber(tmpAddr)
                if (matchingContact == null) {
                    if (tmpAddr == "anonymous" || tmpAddr == "****") matchingContact =
                        Contact()
                    else matchingContact = resolveContact(tmpUri, tmpAddr)
                }
            }
            // Non-empty names from the event overwrite those of the matched contact.
            callContact.identity?.let {
                applyContactInfo(matchingContact, it.firstName, it.lastName, it.displayName)
            }

            // For UNKNOWN events only contacts already in the session are re-added; any other
            // contact is logged and skipped.
            if (newCallState == CallState.UNKNOWN && !callParticipants.containsValue(matchingContact)) Logger.info(TAG, "Contact ".plus(
                matchingContact.getDisplayName("")
            ).plus(" is ignored for the call"))
            else {
                // A party without a role is always added; one with a role is added only if it is
                // not the current user. Each is keyed by its contact's hashCode.
                if (callContact.role.isNullOrEmpty() || Infrastructure.InstanceHolder.getInstance().userMgr.user != matchingContact) callSession.addParticipant(
                    matchingContact.hashCode().toString(),
                    tmpAddr,
                    matchingContact
                )
            }
        }
        // A non-empty calledName sets replacedBy and clears referredBy; otherwise a non-empty
        // calledGroupName sets referredBy and clears replacedBy; if both are empty, both fields
        // stay unchanged.
        event.calledName?.takeIf { it.isNotEmpty() }?.also {
            callSession.replacedBy = it
            callSession.referredBy = null
        } ?: run {
            event.calledGroupName?.takeIf { it.isNotEmpty() }?.also {
                callSession.replacedBy = null
                callSession.referredBy = it
            }
        }
        return callSession
    }

    /**
     * This overload always runs the full updateSession on the event, state and participants
     * included.
     */
    fun getOrCreateSession(event: CallDraft): CallSession = updateSession(event)

    /**
     * The session of [sessionId], created if there is none yet, in one step.
     */
    @Synchronized
    fun getOrCreateSession(sessionId: String): CallSession = getSession(sessionId) ?: createSession(sessionId)

    /**
     * Remove the session from the session list
     *
     * @param sessionId The session ID to remove
     */
    @Synchronized
    fun removeSession(sessionId: String) {
        Logger.debug(TAG, "Remove session ".plus(sessionId))
        // Removing an unknown id changes nothing but still logs the current ids.
        sessions.remove(sessionId)
        logSessions()
    }

    /**
     * Close session that's bound with a call
     *
     * @param callId
     */
    fun findSessionByCallId(callId: String?): CallSession? {
        // The lookup uses the prefix before '#', and a found session is removed under its
        // description, so a second call with the same id returns null.
        return getSession(callId?.split("#")?.get(0))?.also { removeSession(it.description) }
    }

    companion object {
        private const val TAG = "SessionManager"

        /**
         * Fetch session that's bound with a call
         *
         * @param callId
         */
        fun findSessionIn(callId: String?, c: List<RoutineInfo>): RoutineInfo? {
            // Returns the first entry whose description equals the id's prefix before '#', or null
            // for a null id or no match.
            callId?.let {
                c.forEach {
                    if (it.description == callId.split("#")[0]) {
                        return it
                    }
                }
            }
            return null
        }

        /**
         * Matching is exact and case-sensitive; "hold" and "holdVictim" both give HELD,
         * "initiated" and "dialing" give RINGING_OUTGOING, and null or any other string gives
         * UNKNOWN.
         */
        fun parseCallState(state: String?): CallState {
            state?.let {
                when (it) {
                    "ringingOut" -> return CallState.RINGING_OUTGOING
                    "ringingIn" -> return CallState.RINGING_INCOMING
                    "hold" -> return CallState.HELD
                    "holdVictim" -> return CallState.HELD
                    "initiated", "dialing" -> return CallState.RINGING_OUTGOING
                    "active" -> return CallState.ACTIVE
                }
            }
            return CallState.UNKNOWN
        }

        /**
         * Only non-empty values are written, so an event carrying an empty name never blanks a
         * stored one.
         */
        fun applyContactInfo(contact: Contact, firstName: String?, lastName: String?, displayName: String?) {
            firstName?.let {
                if (it.isNotEmpty()) contact.firstName = it
            }
            lastName?.let {
                if (it.isNotEmpty()) contact.lastName = it
            }
            displayName?.let {
                if (it.isNotEmpty()) contact.displayName = it
            }
        }
    }
}
