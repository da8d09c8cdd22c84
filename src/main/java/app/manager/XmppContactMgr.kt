/*
 * Binds to each new WebSocket connection in onUpdate, registering itself as roster and connection
 * listener, and unbinds in onClose, which also clears presenceSent. On an authentication that is
 * not a resumption, it launches refreshRosters on the shared services scope. Incoming roster
 * presences are mapped to a PresenceStatus and written onto the cached contact that matches the
 * bare jid, tagged with the sending resource. setPresence sends the user's own presence over
 * whichever connection is currently bound.
 */
package app.manager

import android.content.Context
import app.capabilities.Capabilities
import app.user.UserMgr
import app.xmpp.WebSocketConnection
import contact.ContactCacheMgr
import contact.PresenceStatus
import contact.ResolveRosterContactsContinuation
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import logging.Logger
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.roster.RosterListener
import org.jxmpp.jid.Jid

/**
 * The user's roster and presence over XMPP: the presence the user shows ([setPresence]) and the
 * presence of the roster contacts, written onto the cached contacts.
 */
class XmppContactMgr(
    private val context: Context,
    val contactCacheMgr: ContactCacheMgr,
    private val capabilities: Capabilities,
    val userMgr: UserMgr
) : CallbackListener, ConnectionListener, RosterListener {
    /** Whether the user's own presence has been sent in this session. */
    @Volatile
    var presenceSent = false

    /**
     * Set by onUpdate and cleared by onClose; while it is null, setPresence returns without
     * sending anything.
     */
    private var connection: WebSocketConnection? = null

    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        // Roster.getInstanceFor gives the roster of this connection, so presence events come only
        // from the bound connection.
        Roster.getInstanceFor(connection).addRosterListener(this)
        connection.addConnectionListener(this)
    }

    /** Once a new session is authenticated (a resumed one keeps its roster), the user's network is resolved into the contact cache. */
    override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
        // Launched on the services scope so the connection listener callback returns at once.
        if (!resumed) Infrastructure.InstanceHolder.getInstance().services.launch { refreshRosters() }
    }

    /** Puts the user's network into [cache]: its contacts in the contact list, with their subscription. */
    suspend fun resolveRosterContacts(cache: ContactCacheMgr) = ResolveRosterContactsContinuation(cache).run()

    override fun onClose() {
        // Both listeners are removed from the old connection, so a later onUpdate with another
        // connection leaves no stale callbacks behind.
        connection?.let { Roster.getInstanceFor(it).removeRosterListener(this); it.removeConnectionListener(this) }
        connection = null
        // Reset so the next session starts with no presence sent.
        presenceSent = false
    }

    /** Sends the user's presence: [show] as an XMPP show value (none: available), with its status and priority. */
    fun setPresence(show: String?, status: String?, priority: Int) {
        val conn = connection ?: return
        val builder = conn.stanzaFactory.buildPresenceStanza()
            .ofType(Presence.Type.available)
            .setPriority(priority)
        // Presence.Mode.fromString parses the XMPP show value, e.g. "dnd" gives Mode.dnd; a null
        // or empty show leaves the mode unset.
        if (!show.isNullOrEmpty()) builder.setMode(Presence.Mode.fromString(show))
        if (!status.isNullOrEmpty()) builder.setStatus(status)
        try {
            conn.sendStanza(builder.build())
            // Set only after sendStanza returns; a failure is logged and leaves presenceSent
            // unchanged.
            presenceSent = true
        } catch (e: Exception) {
            Logger.warn(TAG, "setPresence failed: ${e.message}")
        }
    }

    override fun presenceChanged(presence: Presence) {
        val from = presence.from ?: return
        // The lookup uses the bare jid, so every resource of a contact maps to one cached contact;
        // presences from jids that are not cached are ignored.
        val contact = contactCacheMgr.getContactFromJid(from.asBareJid().toString()) ?: return
        val status = when {
            // Any type other than available counts as OFFLINE; modes chat, available or none fall
            // through to ONLINE.
            presence.type != Presence.Type.available -> PresenceStatus.OFFLINE
            presence.mode == Presence.Mode.away -> PresenceStatus.AWAY
            presence.mode == Presence.Mode.xa -> PresenceStatus.XA
            presence.mode == Presence.Mode.dnd -> PresenceStatus.DND
            else -> PresenceStatus.ONLINE
        }
        // The resource, or null for a bare jid, is passed so that the contact can keep a status
        // for each resource.
        contact.setPresence(from.resourceOrNull?.toString(), status)
    }

    /**
     * Roster entry changes are not handled; only presence is followed.
     */
    override fun entriesAdded(addresses: Collection<Jid>) {}
    override fun entriesUpdated(addresses: Collection<Jid>) {}
    override fun entriesDeleted(addresses: Collection<Jid>) {}

    private companion object {
        const val TAG = "XmppContactMgr"
    }
}
