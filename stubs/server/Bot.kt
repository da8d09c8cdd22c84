package stubs.server

import java.io.Closeable
import java.security.PrivateKey
import java.util.Base64
import java.util.Date
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.parsing.StandardExtensionElementProvider
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.util.PacketParserUtils
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.util.XmppDateTime

/**
 * Stand-in for the bots that command the app (the other end of its chats; none is reachable from here): a Smack
 * client that signs in to [Prosody] over TCP as [jid] (and accepts presence subscriptions). [send] sends a command line as the bot, with what the real
 * server adds to a message (`<timestamp xmlns='urn:xmpp:receipts' value=…/>`, its time of the message) and a
 * receipt request; with a [privateKey], a line that carries the C2C command goes RSA-encrypted (PKCS#1, Base64), as
 * the app requires once it has the matching public key. Every message of the app's that has a body is answered with
 * a client receipt (`<received xmlns='urn:xmpp:receipts' event='received' entity='client'/>` with the timestamp), so
 * that the app's register and presence messages reach SENT_CLIENT_RECEIVED, and is queued in [received]. Tests
 * send other stanzas (management messages, invitations …) with the general [send] and [element].
 */
class Bot(prosody: Prosody, user: String, password: String, private val privateKey: PrivateKey? = null) : Closeable {
    /** A message of the app's: its sender, text and the URL of the file it shares (out-of-band data), if any. */
    data class Received(val from: String, val body: String, val url: String?)

    val jid: String = "$user@${prosody.domain}"
    val received = LinkedBlockingQueue<Received>()
    private val connection = XMPPTCPConnection(
        XMPPTCPConnectionConfiguration.builder()
            .setXmppDomain(prosody.domain).setHost("127.0.0.1").setPort(prosody.c2sPort)
            .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
            .setUsernameAndPassword(user, password).setResource("bot")
            .build()
    )

    init {
        Roster.getInstanceFor(connection).subscriptionMode = Roster.SubscriptionMode.accept_all
        connection.addAsyncStanzaListener({ stanza -> onMessage(stanza as Message) }, StanzaTypeFilter.MESSAGE)
        connection.connect().login()
    }

    /** Sends one command line to [to] as this bot. */
    fun send(to: String, line: String) =
        send(to, Message.Type.chat, if (privateKey != null && line.contains(C2C)) encrypt(line, privateKey) else line, DeliveryReceiptRequest())

    /** Sends [to] a message of [type] with [body] (if any) and [extensions] (see [element]), with the server's timestamp. */
    fun send(to: String, type: Message.Type, body: String?, vararg extensions: ExtensionElement) {
        val message = connection.stanzaFactory.buildMessageStanza().to(JidCreate.from(to)).ofType(type)
        body?.let { message.setBody(it) }
        extensions.forEach { message.addExtension(it) }
        connection.sendStanza(message.addExtension(timestamp()).build())
    }

    /** Sends a stanza made by the caller. */
    fun sendStanza(stanza: Stanza) = connection.sendStanza(stanza)

    /** The next message of the app's, waiting up to [timeoutMs]; null if none came. */
    fun next(timeoutMs: Long): Received? = received.poll(timeoutMs, TimeUnit.MILLISECONDS)

    /** The next message of the app's whose text starts with [prefix] (others are passed over), or null. */
    fun next(prefix: String, timeoutMs: Long): Received? {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            val message = next(deadline - System.currentTimeMillis()) ?: return null
            if (message.body.startsWith(prefix)) return message
        }
    }

    override fun close() {
        connection.disconnect()
    }

    private fun onMessage(message: Message) {
        val body = message.body ?: return
        val from = message.from ?: return
        message.stanzaId?.let { id ->
            val receipt = StandardExtensionElement.builder("received", NS)
                .addAttribute("id", id).addAttribute("event", "received").addAttribute("entity", "client").addAttribute("type", "im")
                .build()
            connection.sendStanza(connection.stanzaFactory.buildMessageStanza().to(from).ofType(Message.Type.chat).addExtension(receipt).addExtension(timestamp()).build())
        }
        val oob = message.getExtensionElement("x", "jabber:x:oob")?.toXML()?.toString()
        received.add(Received(from.asBareJid().toString(), body, oob?.let { Regex("<url>([^<]*)</url>").find(it)?.groupValues?.get(1) }))
    }

    private fun timestamp() = StandardExtensionElement.builder("timestamp", NS).addAttribute("value", XmppDateTime.formatXEP0082Date(Date())).build()

    companion object {
        const val NS = "urn:xmpp:receipts"
        const val C2C = "#C2C"

        /** An extension element written as XML, e.g. `<room xmlns='jabber:iq:configuration' roomid='…'/>`. */
        fun element(xml: String): ExtensionElement = StandardExtensionElementProvider.INSTANCE.parse(PacketParserUtils.getParserFor(xml))

        /** The line encrypted with the private key, for the app to decrypt with the public one (RSA/ECB/PKCS1Padding). */
        fun encrypt(line: String, key: PrivateKey): String =
            Base64.getEncoder().encodeToString(Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, key) }.doFinal(line.toByteArray()))
    }
}
