/*
 * Drives sign-in through ConnectionMgr against SignedInSdk's server fixture and checks what
 * follows from it. That covers a ready state, the user id, and a last-name update reaching both
 * the server and the local user. It also covers the error a wrong password gives, what
 * authentication failures of given detail codes clear, and the token expiry read from a JWT
 * payload. Each test builds its own infrastructure with SignedInSdk.start() rather than signIn(),
 * so the test makes the sign-in call itself. The user is added once for the whole class, so all
 * tests share it and its password.
 */
package app.manager

import app.room2.SignedInSdk
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import config.BuildConfig
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.AuthenticationDoneContinuation
import infrastructure.ConnectionState
import login.LoginResult
import infrastructure.ConnectionStateListener
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.ServerFixture

/** Sign-in through the SDK root against the stand-in server (REST, then XMPP over WebSocket). */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class SignInTest {
    /**
     * Shared by every test of the class and filled once, before any test runs.
     */
    companion object {
        private lateinit var server: ServerFixture
        private lateinit var userId: String

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = SignedInSdk.server
            userId = server.addUser("signin", "signin@example.com", "secret", lastName = "Before")
        }
    }

    @Test
    fun signInReachesReadyAndTheNewLastNameIsStored() {
        val infra = SignedInSdk.start()
        val ready = CountDownLatch(1)
        // Registered before signIn so the change to a ready state cannot be missed; the latch is
        // released on the first ready state.
        infra.connectionMgr.listeners.add(object : ConnectionStateListener {
            override fun onConnectionStateChanged(newState: ConnectionState) {
                if (newState.isReady) ready.countDown()
            }
        })

        val result = runBlocking { infra.connectionMgr.signIn("signin@example.com", "127.0.0.1", "secret") }
        // The error message, or an empty string, becomes the assertion message when sign-in fails.
        assertTrue(result.error?.message ?: "", result.isSuccess)
        assertTrue("READY not reached", ready.await(60, TimeUnit.SECONDS))
        assertEquals(userId, infra.userMgr.user.id)

        val update = runBlocking { infra.userMgr.updateLastName("After") }
        assertTrue(update.error?.message ?: "", update.isSuccess)
        // The server's stored user must hold the new last name, and the local user object must
        // agree with it.
        assertEquals(JsonPrimitive("After"), server.rest.user(userId)!!["lastName"])
        assertEquals("After", infra.userMgr.user.lastName)
    }

    @Test
    fun aWrongPasswordEndsInAnErrorThatIsNotTheRenewalLimit() {
        val infra = SignedInSdk.start()
        // The user exists, so only the password is wrong; the result must be a failure with code
        // 401 that leaves the connection DISCONNECTED.
        val result = runBlocking { infra.connectionMgr.signIn("signin@example.com", "127.0.0.1", "wrong") }
        assertFalse(result.isSuccess)
        // The app shows BAD_CREDENTIAL for every code but 401250 (renewal limit reached).
        assertEquals(401, result.error!!.code)
        assertNotEquals(401250, result.error!!.code)
        assertEquals(ConnectionState.DISCONNECTED, infra.connectionMgr.state)
    }

    @Test
    fun authenticationErrorsClearWhatTheirCodeSaysAndReportAnEndedSession() {
        val infra = SignedInSdk.start()
        val store = infra.platformServices.configStore
        val ended = mutableListOf<Int>()
        infra.connectionMgr.listeners.add(object : ConnectionStateListener {
            override fun onAuthenticationError(failure: Failure) {
                ended += failure.detailsCode
            }
        })
        // Runs the continuation directly on a failed login result with the given detail code, with
        // no network call, so each code's effect on the config store shows on its own.
        fun fail(code: Int) = runBlocking { AuthenticationDoneContinuation(infra, RainbowResult.failure<LoginResult>(Failure("refused", code))).run() }

        store.token = "old"; store.userId = "u1"; store.environment = "env"
        // 403000 changes nothing: token and user id stay, and no authentication error reaches the
        // listener.
        fail(403000)
        assertEquals("old", store.token)
        assertEquals("u1", store.userId)
        assertTrue(ended.isEmpty())

        // 401210 clears only the token and is reported to the listener.
        fail(401210)
        assertNull(store.token)
        assertEquals("u1", store.userId)

        // 401500 goes further: user id and environment are cleared and a new login is required;
        // the recorded list holds both reported codes in order.
        fail(401500)
        assertNull(store.userId)
        assertNull(store.environment)
        assertTrue(store.loginRequired)
        assertEquals(listOf(401210, 401500), ended)
    }

    @Test
    fun theTokenEndIsReadFromTheJwtPayload() {
        val infra = SignedInSdk.start()
        // "??>" makes the base64url payload hold '-' or '_', which plain base64 does not read.
        val payload = Base64.getUrlEncoder().withoutPadding().encodeToString("""{"sub":"??>","exp":1700000000}""".toByteArray())
        infra.connectionMgr.setToken("e30.$payload.sig")
        // The payload's exp of 1700000000 seconds is stored in milliseconds: 1700000000 × 1000 =
        // 1_700_000_000_000.
        assertEquals(1_700_000_000_000L, BuildConfig.tokenExpirationTime)
        assertEquals("e30.$payload.sig", BuildConfig.authState.token)

        // A token with no dot-separated payload leaves the stored expiry as it was.
        infra.connectionMgr.setToken("opaque")
        assertEquals(1_700_000_000_000L, BuildConfig.tokenExpirationTime)
    }
}
