/*
 * Gives the Robolectric tests an SDK that is signed in and lets them drive it. `server` is lazy:
 * on first use it registers the app credentials and the user on the shared fixture, and that is
 * what fills `aliceId`. Reading `aliceId` before anything has touched `server` (directly or
 * through `start`, `signIn` or `aliceJid`) therefore throws. `signIn` builds on `start` and blocks
 * until the session's own presence comes back. `sender` supplies a separate client that pushes
 * stanzas. `await` polls a value while draining the main looper, where the SDK's posted work runs
 * in these tests.
 */
package app.room2

import android.os.Looper
import app.call.control.ConfigStore
import app.prefs.PreferenceStore
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import infrastructure.ConnectionState
import infrastructure.ConnectionStateListener
import infrastructure.Infrastructure
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.filter.AndFilter
import org.jivesoftware.smack.filter.FromMatchesFilter
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jxmpp.jid.impl.JidCreate
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.host.Device
import stubs.server.ServerFixture

/**
 * The tests' side of the rooms area: the stand-in server with the app's user "alice" (the JVM's shared one), the SDK signed in as her, and a
 * second XMPP client that sends her the stanzas the server would send.
 */
object SignedInSdk {
    const val LOGIN = "alice@example.com"
    private const val PASSWORD = "secret"

    /**
     * Because the fixture is shared, this block runs once per initialisation of this object. Every
     * later test reuses the same application registration and the same user.
     */
    val server: ServerFixture by lazy {
        ServerFixture.shared.also {
            it.rest.addApplication("app-id", "app-secret")
            aliceId = it.addUser("alice", LOGIN, PASSWORD)
        }
    }
    /**
     * The setter is private, so only the lazy block of `server` writes this value.
     */
    lateinit var aliceId: String
        private set
    /**
     * This is a getter, not a stored value, so every read goes through `server` and initialises it
     * first. The domain comes from the fixture's XMPP server.
     */
    val aliceJid get() = "alice@${server.prosody.domain}"

    /** Starts a new SDK root pointed at [server], not signed in. */
    fun start(): Infrastructure {
        val app = RuntimeEnvironment.getApplication()
        // The client is closed right away. The `?.` lets the call pass when no provider answers
        // that authority.
        app.contentResolver.acquireContentProviderClient("${app.packageName}.androidx-startup")?.close()
        // The URLs are written before the SDK root starts, so the new root is configured for this
        // fixture's REST and WebSocket endpoints.
        PreferenceStore(app).apply {
            putString(ConfigStore.SERVER_URL, server.restUrl)
            putString(ConfigStore.XMPP_WEBSOCKET_URL, server.webSocketUrl)
        }
        // The session of an earlier test would fight the new one for the same resource.
        Device.endSdk()
        // The root is started with the same application id and secret that the lazy `server` block
        // registered on the REST fixture.
        return Infrastructure.InstanceHolder.getInstance().also { it.start(app as MyApplication, "app-id", "app-secret") }
    }

    /** Starts the SDK against [server] and signs in; returns once the connection is READY and the session available. */
    fun signIn(): Infrastructure {
        val infra = start()
        // A count of one means the first echo of the session's own presence releases `signIn`.
        // Later echoes change nothing.
        val ready = CountDownLatch(1)
        // The listener is added before `signIn` runs, so a READY reached during the call cannot be
        // missed.
        infra.connectionMgr.listeners.add(object : ConnectionStateListener {
            override fun onConnectionStateChanged(newState: ConnectionState) {
                // Smack sends the session's initial presence after READY; until then the server drops what is sent
                // to the user's bare JID (headlines), so the tests start once the server has it: it sends it back to the
                // session (a sending listener hears it when queued, before the server may have it)
                if (newState.isReady) infra.xmppConnection!!.connection!!.let { c ->
                    c.addAsyncStanzaListener({ ready.countDown() }, AndFilter(StanzaTypeFilter.PRESENCE, FromMatchesFilter.createFull(c.user)))
                }
            }
        })
        // Sign-in suspends, so `runBlocking` holds the test thread. A failed result stops the test
        // with the error's text.
        val result = runBlocking { infra.connectionMgr.signIn(LOGIN, "127.0.0.1", PASSWORD) }
        check(result.isSuccess) { result.error.toString() }
        // `await` returns false when the 60 seconds run out, so `check` fails with the given
        // message instead of hanging.
        check(ready.await(60, TimeUnit.SECONDS)) { "READY not reached" }
        return infra
    }

    /** A signed-in XMPP client of a new account of [server]. */
    fun sender(): XMPPTCPConnection {
        // Eight characters of a random UUID give each call its own account. Two senders in the
        // same run never share an account.
        val user = "sender" + UUID.randomUUID().toString().take(8)
        val password = UUID.randomUUID().toString()
        server.prosody.addAccount(user, password)
        return XMPPTCPConnection(
            XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(server.prosody.domain).setHost("127.0.0.1").setPort(server.prosody.c2sPort)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(user, password).build()
        ).also { it.connect().login() }
    }

    /** Sends [to] a message of [type] that carries [extensions]. */
    fun XMPPTCPConnection.send(to: String, type: Message.Type, vararg extensions: ExtensionElement) {
        // `JidCreate.from` accepts either a bare or a full JID as `to`. All extensions ride on a
        // single message.
        sendStanza(stanzaFactory.buildMessageStanza().to(JidCreate.from(to)).ofType(type).addExtensions(extensions.toList()).build())
    }

    /** Waits up to [timeoutMs] for [value] to give a non-null result, running what is posted to the main looper. */
    fun <T> await(timeoutMs: Long = 20_000, value: () -> T?): T {
        // The deadline is computed once. The value is read before the deadline check, so even
        // `timeoutMs = 0` gets one try. With the default 20 000 ms and 100 ms sleeps, that is
        // about 200 tries.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Work posted to the main looper runs only when the test thread idles it. Each round
            // drains it before reading the value, otherwise results delivered there would never
            // appear.
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(100)
        }
    }
}
