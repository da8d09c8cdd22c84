package stubs.server

import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/**
 * Stand-in for the messaging server's XMPP side (the real server is not reachable from here): Debian's prosody
 * (`apt-get install prosody`), run as the current user on two free loopback ports, with the configuration made from
 * the template stubs/server/prosody.cfg.lua and its data in a temporary directory. The app's session reaches it over
 * WebSocket ([webSocketUrl], RFC 7395), the bots over TCP ([c2sPort]). Accounts are made with prosodyctl.
 */
class Prosody(val domain: String = "localhost", template: File = File(stubsDir(), "server/prosody.cfg.lua")) : Closeable {
    val dir: File = Files.createTempDirectory("prosody").toFile()
    val c2sPort = freePort()
    val httpPort = freePort()
    val webSocketUrl get() = "ws://127.0.0.1:$httpPort/xmpp-websocket"
    private val config = File(dir, "prosody.cfg.lua")
    private var process: Process? = null

    init {
        File(dir, "data").mkdirs()
        File(dir, "groups.txt").writeText("")
        config.writeText(
            template.readText().replace("@DIR@", dir.path).replace("@DOMAIN@", domain)
                .replace("@C2S_PORT@", c2sPort.toString()).replace("@HTTP_PORT@", httpPort.toString())
        )
    }

    /** Makes (or resets the password of) the account user@[domain]; returns its JID. */
    fun addAccount(user: String, password: String): String {
        prosodyctl("register", user, domain, password)
        return "$user@$domain"
    }

    private fun prosodyctl(vararg args: String) {
        val p = ProcessBuilder("prosodyctl", "--config", config.path, *args)
            .redirectErrorStream(true).redirectOutput(File(dir, "prosodyctl.log")).start()
        check(p.waitFor(30, TimeUnit.SECONDS) && p.exitValue() == 0) { "prosodyctl ${args[0]} failed: ${File(dir, "prosodyctl.log").readText()}" }
    }

    /**
     * Makes [jids] the shared roster group [name] (each has the others in its roster) and has prosody read it again; the
     * rosters prosody already holds (of users online, or cached) get the group too, as a new session reuses them.
     */
    fun setGroup(name: String, jids: Collection<String>) {
        File(dir, "groups.txt").writeText("[$name]\n" + jids.joinToString("") { "$it\n" })
        prosodyctl("shell", "> require('core.modulemanager').reload('$domain', 'groups'); local h = hosts['$domain']; h.roster_cache = nil; for u, s in pairs(h.sessions) do if s.roster then h.events.fire_event('roster-load', { username = u, host = '$domain', roster = s.roster }) end end")
    }

    /** Starts prosody in the foreground and returns once both ports take connections. */
    fun start(): Prosody {
        process = ProcessBuilder("prosody", "--config", config.path, "-F")
            .redirectErrorStream(true).redirectOutput(File(dir, "console.log")).start()
        val deadline = System.currentTimeMillis() + 20_000
        while (!(accepts(c2sPort) && accepts(httpPort))) {
            check(process!!.isAlive) { "prosody stopped: " + listOf("console.log", "prosody.log").joinToString("\n") { File(dir, it).takeIf(File::exists)?.readText().orEmpty() } }
            check(System.currentTimeMillis() < deadline) { "prosody did not open its ports" }
            Thread.sleep(100)
        }
        return this
    }

    override fun close() {
        process?.let { it.destroy(); if (!it.waitFor(5, TimeUnit.SECONDS)) it.destroyForcibly() }
        process = null
        dir.deleteRecursively()
    }

    companion object {
        /** The stubs/ folder: the property `stubs.dir`, else stubs/ under the working directory. */
        fun stubsDir() = File(System.getProperty("stubs.dir") ?: "stubs")

        fun freePort(): Int = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }

        private fun accepts(port: Int) = try {
            Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 200) }; true
        } catch (e: Exception) {
            false
        }
    }
}
