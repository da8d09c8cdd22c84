/*
 * Adds a bot in the user's company, signs in and waits for the bot's JID in the contact cache. The
 * bot then sends three presences and finally disconnects, and after each step the test waits for
 * the matching PresenceStatus on the cached contact.
 */
package app.manager

import app.room2.SignedInSdk
import app.room2.SignedInSdk.await
import contact.PresenceStatus
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.StanzaBuilder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The user's company in the contact cache after sign-in, with the presence its members show. */
@RunWith(RobolectricTestRunner::class)
class XmppContactMgrTest {
    @Test
    fun aColleagueIsCachedAfterSignInAndShowsEachPresenceChange() {
        val colleague = SignedInSdk.server.addBot("colleague")
        val contacts = SignedInSdk.signIn().contactCacheMgr
        val contact = await { contacts.contactListNotifier.value.firstOrNull { it.jid == colleague.jid } }
        // Each mode maps to a status that differs from the one before, so every wait can only end
        // on the new presence.
        for ((mode, status) in listOf(Presence.Mode.away to PresenceStatus.AWAY, Presence.Mode.dnd to PresenceStatus.DND, Presence.Mode.available to PresenceStatus.ONLINE)) {
            colleague.sendStanza(StanzaBuilder.buildPresence().ofType(Presence.Type.available).setMode(mode).build())
            await { contact.presence.takeIf { it == status } }
        }
        // Closing the bot's connection must leave the cached contact OFFLINE.
        colleague.close()
        await { contact.presence.takeIf { it == PresenceStatus.OFFLINE } }
    }
}
