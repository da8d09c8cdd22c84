/*
 * Keeps an ordered list of call sessions for display, guarded by locking on the list itself, and
 * notifies registered listeners after each change. Identity (===), not equality, decides whether a
 * session is already present or gets removed, so two equal but distinct objects are both kept.
 * Lookups by state return the first or last match in insertion order, and selectSession chains
 * them into a priority. Many methods are plain aliases that forward to one implementation, so
 * changing that implementation changes every alias.
 */
package app.session

import contact.Contact
import datamodel.RoutineInfo

/**
 * The call sessions that the phone state machine shows, in the order they were added, and the
 * calls of the supervised users; listeners hear of every change.
 */
class SessionStore {

    fun interface Listener {
        fun onSessionsChanged()
    }

    private val displayed = ArrayList<RoutineInfo>()

    /**
     * notifyChanged copies this set while holding its monitor, so a change made under the same
     * lock cannot interleave with that copy.
     */
    val listeners = HashSet<Listener>()

    /**
     * Calls of the supervised users, by user (supervision events).
     */
    var supervisedSessions: Map<Contact, List<RoutineInfo>> = emptyMap()

    /**
     * Returns a copy, so callers can iterate it without holding the lock while sessions keep
     * changing.
     */
    fun allRoutines(): Array<RoutineInfo> = synchronized(displayed) { displayed.toTypedArray() }

    fun count(): Int = synchronized(displayed) { displayed.size }

    /**
     * Identity match, so an equal but different object counts as absent.
     */
    fun containsSession(session: RoutineInfo?): Boolean = synchronized(displayed) { displayed.any { it === session } }

    /**
     * Adds a session that is not shown yet.
     */
    fun addSession(session: RoutineInfo?) {
        if (session == null) return
        synchronized(displayed) {
            // Re-adding the same object leaves the list unchanged, but listeners are still
            // notified below, which is what lets updateSession act as a refresh.
            if (displayed.none { it === session }) displayed.add(session)
        }
        // Listeners are called after the lock is released, so they never run while this call holds
        // the list's monitor.
        notifyChanged()
    }

    /**
     * Shows a session again with its new state (adds it when it is not shown).
     */
    fun updateSession(session: RoutineInfo?) = addSession(session)

    /**
     * False when the session was not shown.
     */
    fun removeSession(session: RoutineInfo?): Boolean {
        // Removes every entry that is this same object; a null argument matches nothing, because
        // addSession never stores null.
        val removed = synchronized(displayed) { displayed.removeIf { it === session } }
        // Listeners hear nothing when nothing was removed.
        if (removed) notifyChanged()
        return removed
    }

    fun clear() {
        synchronized(displayed) { displayed.clear() }
        // Notifies even when the list was already empty.
        notifyChanged()
    }

    fun refreshDisplay() = notifyChanged()

    /**
     * A session can be shown when it has a call id of its own.
     */
    fun canDisplay(session: RoutineInfo?): Boolean = session != null && session.description != CallSession.DEFAULT_ID

    /**
     * Compares each session's profile with the state and returns the earliest added match, or
     * null.
     */
    fun getSessionByState(state: CallState): RoutineInfo? = synchronized(displayed) { displayed.firstOrNull { it.profile == state } }

    /**
     * The first ([first]) or the last ringing incoming session.
     */
    fun getIncomingSession(first: Boolean): RoutineInfo? = byState(CallState.RINGING_INCOMING, first)

    fun getOutgoingSession(first: Boolean): RoutineInfo? = byState(CallState.RINGING_OUTGOING, first)

    /**
     * Filtering and picking happen under one lock, so the result comes from a single consistent
     * view of the list.
     */
    private fun byState(state: CallState, first: Boolean): RoutineInfo? = synchronized(displayed) {
        val sessions = displayed.filter { it.profile == state }
        // Example: with sessions added as A, B, C and both A and C ringing incoming, first=true
        // gives A and first=false gives C.
        if (first) sessions.firstOrNull() else sessions.lastOrNull()
    }

    /**
     * The first shown session (the flag of the callers selects nothing more).
     */
    fun getFirstSession(any: Boolean): RoutineInfo? = synchronized(displayed) { displayed.firstOrNull() }

    /**
     * Index 1 in insertion order; null when fewer than two sessions are shown.
     */
    fun getSecondSession(any: Boolean): RoutineInfo? = synchronized(displayed) { displayed.getOrNull(1) }

    /**
     * The session to show when several are: the ringing one, else the active one, else the first.
     */
    fun selectSession(any: Boolean): RoutineInfo? =
        getSessionByState(CallState.RINGING_INCOMING) ?: getSessionByState(CallState.ACTIVE) ?: getFirstSession(any)

    /**
     * Matches on description; a null id matches only sessions whose description is null.
     */
    fun findById(id: String?): RoutineInfo? = synchronized(displayed) { displayed.firstOrNull { it.description == id } }

    fun notifyChanged() {
        val snapshot = synchronized(listeners) { listeners.toList() }
        // Iterating a copy lets a listener add or remove listeners during its callback without a
        // concurrent-modification failure.
        snapshot.forEach { it.onSessionsChanged() }
    }

    // Other names of the same operations, as the states call them.

    fun add(session: RoutineInfo?) = addSession(session)

    fun display(session: RoutineInfo?) = updateSession(session)

    fun remove(session: RoutineInfo?): Boolean = removeSession(session)

    fun dismiss(session: RoutineInfo?): Boolean = removeSession(session)

    fun discardSession(session: RoutineInfo?): Boolean = removeSession(session)

    fun releaseSession(session: RoutineInfo?): Boolean = removeSession(session)

    fun refresh() = refreshDisplay()

    fun reset() = clear()

    fun findIncoming(first: Boolean): RoutineInfo? = getIncomingSession(first)

    fun findByState(state: CallState): RoutineInfo? = getSessionByState(state)

    fun findSession(state: CallState): RoutineInfo? = getSessionByState(state)

    fun sessionCount(): Int = count()

    fun callCount(): Int = count()
}
