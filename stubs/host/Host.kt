package stubs.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The host example that the start command runs (see HostMain): the app under Robolectric on an [AppHost] (the device
 * and the stand-in server), booted with BOOT_COMPLETED (`-Dhost.boot=MY_PACKAGE_REPLACED` starts it at once, as after
 * an update). It prints what the app answers the bots and what the device does (services, calls placed, screens,
 * toasts, notifications) and saves the screens as PNG files into the folder named by `-Dhost.png=DIR`. Each line on
 * standard input goes to the app from the bot (bot@localhost), or from another bot as `admin> #WHOAMI`; `!push
 * key=value …` hands the app's push service a message; the user's lines are `!open` (the app from the launcher),
 * `!grant` (allows what the shown screen asked for), `!tap ID` (the view with that resource id name on the shown screen)
 * and `!tile` (the Quick Settings tile). The lines wait until the app has registered with a bot; after
 * the input ends, the host stops once nothing has happened for `host.linger` seconds (default 10), and fails if the
 * app has not registered within `host.wait` seconds (default 180).
 */
@RunWith(Device.Runner::class)
class Host {
    private val png = System.getProperty("host.png")?.let { File(it).apply { mkdirs() } }
    private var lastEvent = System.currentTimeMillis()

    @Test
    fun run() {
        val input = LinkedBlockingQueue<String>()
        Thread { System.`in`.bufferedReader().forEachLine { input.add(it) }; input.add(EOF) }.apply { isDaemon = true }.start()
        AppHost(::shown).use { host ->
            say("stand-in server: REST ${host.server.restUrl}, XMPP ${host.server.webSocketUrl}; app ${host.appJid}; bots ${host.bots.values.joinToString { it.jid }}")
            host.boot("android.intent.action." + (System.getProperty("host.boot") ?: "BOOT_COMPLETED"))
            runCatching { host.pushService().onNewToken(UUID.randomUUID().toString()) }.onFailure { say("push: $it") }
            val started = System.currentTimeMillis()
            val wait = 1000L * (System.getProperty("host.wait") ?: "180").toLong()
            val linger = 1000L * (System.getProperty("host.linger") ?: "10").toLong()
            var registered = false
            var inputEnded = false
            while (!inputEnded || System.currentTimeMillis() - lastEvent < linger) {
                host.tick()
                for ((name, bot) in host.bots) {
                    generateSequence { bot.received.poll() }.forEach { registered = true; say("$name < ${it.body}" + (it.url?.let { url -> " [file $url]" } ?: "")) }
                }
                while (registered && !inputEnded) {
                    val line = input.poll() ?: break
                    if (line == EOF) inputEnded = true else send(host, line)
                }
                check(registered || System.currentTimeMillis() - started < wait) { "the app did not register with a bot within ${wait / 1000} s" }
                Thread.sleep(50)
            }
        }
    }

    private fun send(host: AppHost, line: String) {
        when (line.substringBefore(' ')) {
            "!open" -> return host.open()
            "!grant" -> return host.grant()
            "!tap" -> return host.tap(line.substringAfter(' ').trim())
            "!tile" -> return host.tile()
        }
        if (line.startsWith("!push")) {
            val data = Bundle().apply { line.removePrefix("!push").trim().split(' ').filter { '=' in it }.forEach { putString(it.substringBefore('='), it.substringAfter('=')) } }
            say("push: $data")
            return runCatching { host.pushService().onMessageReceived(RemoteMessage(data)) }.getOrElse { say("push: $it") }
        }
        val named = Regex("^(\\w+)> (.*)$").find(line)
        val name = named?.groupValues?.get(1) ?: "bot"
        val text = named?.groupValues?.get(2) ?: line
        val bot = host.bots[name] ?: return say("no bot $name (bots: ${host.bots.keys})")
        say("$name > $text")
        bot.send(host.appJid, text)
    }

    private fun shown(event: AppHost.Event) {
        say(event.toString())
        val activity = event.activity ?: return
        val folder = png ?: return
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(folder, "${activity.javaClass.simpleName}-${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        say("png: $file")
    }

    private fun say(text: String) {
        lastEvent = System.currentTimeMillis()
        println(text)
    }

    private companion object {
        const val EOF = "\u0000EOF"
    }
}
