/*
 * These tests run the whole app in an AppHost on Robolectric and talk to it as the server's bots
 * do. A boot broadcast starts RainbowConnectionService, which signs in and sends a #REGISTER line
 * to the "bot" account. After that, each bot sends IM commands to appJid and reads the app's
 * answers from its own received queue. Both helpers poll that queue and drop every message that
 * fails their test, so a message that arrives before the one awaited is used up and is never seen
 * later.
 */
package com.torvitec.rainbow.smartcallcontrol.services

import android.Manifest
import android.content.Intent
import android.widget.Button
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.config.Preferences
import com.torvitec.rainbow.smartcallcontrol.PeriodicCheckConnectWorker
import com.torvitec.rainbow.smartcallcontrol.R
import infrastructure.Infrastructure
import java.net.URL
import java.util.zip.ZipInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.host.AppHost
import stubs.host.Device
import stubs.server.Bot

@RunWith(Device.Runner::class)
@org.robolectric.annotation.Config(application = com.torvitec.rainbow.smartcallcontrol.MyApplication::class) // TEMP until the manifest names it
class RainbowConnectionServiceTest {
    /**
     * Boots with MY_PACKAGE_REPLACED rather than BOOT_COMPLETED, whose start waits a minute. It
     * then waits up to 120 s for the first message to "bot" that starts with #REGISTER and drops
     * any earlier messages.
     */
    private fun AppHost.registered(): Bot.Received {
        boot(Intent.ACTION_MY_PACKAGE_REPLACED)
        return await(120_000) { bots["bot"]!!.received.poll()?.takeIf { it.body.startsWith("#REGISTER") } }
    }

    /** Sends [line] as [bot] and returns the app's next answer to that bot that starts with [prefix]. */
    private fun AppHost.ask(line: String, prefix: String = "", bot: String = "bot"): String {
        bots[bot]!!.send(appJid, line)
        // With the default empty prefix, the next message to that bot is the answer. Messages that
        // do not match the prefix are removed from the queue and lost.
        return await(30_000) { bots[bot]!!.received.poll()?.takeIf { it.body.startsWith(prefix) } }.body
    }

    @Test
    fun bootStartsTheServiceThatSignsInAndRegisters() = AppHost().use { host ->
        assertEquals("#REGISTER#USEENCRYPTION 2.6.00", host.registered().body)
        assertTrue(host.events.any { it.text == "RainbowConnectionService started" })
        // the bot's receipt completes the register, and the last name gets the version
        host.await(60_000) { Infrastructure.InstanceHolder.getInstance().userMgr.user.lastName?.takeIf { it.endsWith(" #V2.6.00") } }
        // The app also keeps the register line it last sent in Preferences.lastRegister.
        assertEquals("#REGISTER#USEENCRYPTION 2.6.00", Preferences.lastRegister)
    }

    @Test
    fun thePeriodicCheckStartsTheStoppedServiceAgain() = AppHost().use { host ->
        host.boot(Intent.ACTION_MY_PACKAGE_REPLACED)
        // Waits for the first start before stopping the service, so that the later count of start
        // events starts at one.
        host.await(60_000) { host.events.firstOrNull { it.text == "RainbowConnectionService started" } }
        // the startup service has stopped itself; once the connection service stops, the check starts both again
        host.app.stopService(Intent(host.app, RainbowConnectionService::class.java))
        host.await(10_000) { host.events.firstOrNull { it.text.endsWith("RainbowConnectionService stopped") } }
        // Runs the periodic worker once right away instead of waiting for its period.
        WorkManager.getInstance(host.app).enqueue(OneTimeWorkRequest.from(PeriodicCheckConnectWorker::class.java))
        // Two "started" events mean the first boot plus the restart by the check.
        host.await(30_000) { host.events.filter { it.text == "RainbowConnectionService started" }.takeIf { it.size == 2 } }
        // Makes the test function return Unit, because the value of the await would otherwise
        // become the method's return type and JUnit 4 runs only void methods.
        Unit
    }

    @Test
    fun imCommandsGetTheirAnswerOrAction() = AppHost().use { host ->
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE)
        host.registered()
        // Read here for the 5 s condition before #ASKREGISTER at the end.
        val registeredAt = System.currentTimeMillis()
        val bot = host.bots["bot"]!!

        // help is passed as the assertion message, so a failure shows the whole help text.
        val help = host.ask("#HELP")
        assertTrue(help, help.startsWith("#C2C <number> : call number"))
        assertTrue(host.ask("#STATE").startsWith("Connection: READY\nEncryption: activated"))
        assertEquals("#VERSION Smart Call Control 2.6.00", host.ask("#VERSION"))
        assertTrue(host.ask("#DATE").startsWith("Client date : "))
        // The answer names the sender's role: "bot" is BOT and "admin" is ADMINBOT.
        assertEquals("You are BOT", host.ask("#WHOAMI"))
        assertEquals("You are ADMINBOT", host.ask("#WHOAMI", bot = "admin"))
        // commands from anyone else are ignored
        host.bots["supervisor"]!!.send(host.appJid, "#HIBOT")

        // #C2C (the bot encrypts it) places the call
        bot.send(host.appJid, "#C2C 06 12 34 56 78")
        // The spaces are removed from the number: "06 12 34 56 78" dials tel:0612345678.
        assertEquals("tel:0612345678", host.await(30_000) { host.events.firstOrNull { it.kind == "call" } }.text)
        // text before #C2C that is no timestamp prefix makes an invalid command
        bot.send(host.appJid, "call me #C2C 06 12 34 56 78")

        // #SHOWINFO shows the dialog; its button answers #RESPONSEINFO to the group's conversation
        bot.send(host.appJid, """#SHOWINFO {"message":"Stand up","id":"42","button1":"Yes","button2":"No"}""")
        // A screen event's text is the activity's simple name, its extras, then its shown texts
        // joined with " | ".
        val dialog = host.await(30_000) { host.events.firstOrNull { it.kind == "screen" && it.text.startsWith("DialogActivity") } }
        assertTrue(dialog.text, dialog.text.contains("Stand up | Yes | No"))
        // button1 gives "button":"1" in the answer.
        dialog.activity!!.findViewById<Button>(R.id.button1)!!.performClick()
        assertEquals("""#RESPONSEINFO { "id":"42", "button":"1" }""",
            host.await(30_000) { bot.received.poll()?.takeIf { it.body.startsWith("#RESPONSEINFO") } }.body)

        // #GETLOG sends the log files: a zip of every logged line, then of the app's (SCC2600) lines
        bot.send(host.appJid, "#GETLOG")
        // The #LOG SENT message carries a file URL, and its last path segment is the file id on
        // the file server.
        val id = host.await(60_000) { bot.received.poll()?.takeIf { it.body == "#LOG SENT" } }.url!!.substringAfterLast('/')
        val log = URL(host.server.restUrl + "api/rainbow/fileserver/v1.0/files/" + id).openConnection()
        log.setRequestProperty("Authorization", "Bearer " + Infrastructure.InstanceHolder.getInstance().connectionMgr.accessToken)
        // nextEntry moves to each of the two entries in turn, and readBytes reads only to the end
        // of the current entry.
        val (all, app) = ZipInputStream(log.getInputStream()).use { zip -> List(2) { zip.nextEntry; zip.readBytes().decodeToString().lines() } }
        assertTrue(all.any { it.contains(" ConnectionMgr: ") } && all.any { it.contains(" SCC2600: RainbowConnectionService: doOnImReceived") })
        // dropLast(1) skips the empty string that lines() gives after the file's final newline.
        assertTrue(app.any { it.contains(" SCC2600: RainbowConnectionService: doOnImReceived") } && app.dropLast(1).all { it.contains(" SCC2600: ") })

        // #ASKSHAREDCODE: a code to the application's conversation, shown as a toast
        bot.send(host.appJid, "#ASKSHAREDCODE")
        // The code goes to the "app" bot, not to the sender.
        val code = host.await(30_000) { host.bots["app"]!!.received.poll()?.takeIf { it.body.startsWith("#SHAREDCODE ") } }.body
        // The toast shows the code, which is the end of the #SHAREDCODE line.
        assertTrue(host.events.any { it.kind == "toast" && code.endsWith(it.text) })

        // the history holds the accepted commands and their outcome
        val history = host.ask("#HISTORY", "[")
        assertTrue(history, history.contains("-> call launched"))
        assertTrue(history, history.contains("-> ignore invalid command"))
        assertFalse(history, history.contains("#HIBOT"))

        // #ASKREGISTER, more than 5 s after the register, sends the register again
        host.await(10_000) { Unit.takeIf { System.currentTimeMillis() - registeredAt > 5_000 } }
        assertEquals("#REGISTER#USEENCRYPTION 2.6.00", host.ask("#ASKREGISTER", "#REGISTER"))
    }
}
