package stubs.server

import java.io.Closeable
import java.security.PrivateKey
import java.util.UUID
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The stand-in server in one piece, for tests and the host example (stubs/host): [prosody] (XMPP) started, the
 * [rest] stand-in with one company, and the accounts and bots added to both. Point the SDK at [restUrl] and
 * [webSocketUrl] (its settings `rainbow.parameters.url` and `rainbow.parameters.xmpp.websocket.url`); [close] stops
 * the bots, the REST server and prosody and removes prosody's files.
 */
class ServerFixture(val domain: String = "localhost") : Closeable {
    val prosody = Prosody(domain).start()
    val rest = RestServer()
    val companyId = rest.addItem("enduser/v1.0/companies", buildJsonObject { put("companyName", "Stand-in company") })
    private val bots = mutableListOf<Bot>()
    private val members = mutableListOf<String>()

    val restUrl get() = rest.url
    val webSocketUrl get() = prosody.webSocketUrl

    /**
     * Adds a user who signs in with [login] and [password]: the REST account, in the company, and its XMPP account
     * [user]@[domain] (with a password of its own, which sign-in hands over), in the roster of the company's users
     * (a shared roster group: sessions opened from now on see it). Returns the user's REST id.
     */
    fun addUser(user: String, login: String, password: String, firstName: String = user, lastName: String = "Stand-in",
                jidPassword: String = UUID.randomUUID().toString()): String {
        val jid = prosody.addAccount(user, jidPassword)
        synchronized(members) { members += jid; prosody.setGroup("Stand-in company", members) }
        return rest.addUser(login, password, jid, jidPassword, mapOf("firstName" to firstName, "lastName" to lastName, "companyId" to companyId))
    }

    /** Adds a bot [user]@[domain] (known to the REST side too, so that lookups by JID find it) and connects it. */
    fun addBot(user: String, privateKey: PrivateKey? = null): Bot {
        val password = UUID.randomUUID().toString()
        addUser(user, "$user@$domain", password, jidPassword = password)
        return Bot(prosody, user, password, privateKey).also { synchronized(bots) { bots += it } }
    }

    override fun close() {
        synchronized(bots) { bots.forEach { runCatching { it.close() } } }
        rest.close()
        prosody.close()
    }

    companion object {
        /**
         * One server for all the tests of a JVM (the SDK's REST client keeps the address of the first server it is
         * pointed at), stopped when the JVM ends.
         */
        val shared by lazy { ServerFixture().also { Runtime.getRuntime().addShutdownHook(Thread { it.close() }) } }
    }
}
