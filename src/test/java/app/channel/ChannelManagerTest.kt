package app.channel

import app.room2.SignedInSdk
import app.room2.SignedInSdk.await
import app.room2.SignedInSdk.send
import app.room2.SignedInSdk.server
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import infrastructure.ChannelEventListener
import java.util.concurrent.LinkedBlockingQueue
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An item pushed in a channel the app does not know yet. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class ChannelManagerTest {
    @Test
    fun aPushedItemLandsInItsFetchedChannel() {
        val channelMgr = SignedInSdk.signIn().channelMgr
        val newItems = LinkedBlockingQueue<ChannelItem2>()
        channelMgr.deletionListeners.add(object : ChannelEventListener {
            override fun onSubscribe(item: ChannelItem2) { newItems.add(item) }
            override fun onNewChannel(channel: Channel) {}
            override fun onDeleteChannel(channel: Channel) {}
        })
        val channelId = server.rest.addItem("channels/v1.0/channels", buildJsonObject {
            put("name", "News")
            put("topic", "Company news")
            put("userRole", "owner")
        })
        val sender = SignedInSdk.sender()
        val entry = StandardExtensionElement.builder("entry", "urn:xmpp:channels")
            .addAttribute("channelId", channelId).addAttribute("from", sender.user.asBareJid().toString())
            .addAttribute("timestamp", "2024-01-02T03:04:05.000Z").addAttribute("creation", "2024-01-02T03:04:05.000Z")
            .addElement("message", "Hello").addElement("type", "urn:xmpp:channels:basic").build()
        val item = StandardExtensionElement.builder("item", "http://jabber.org/protocol/pubsub#event")
            .addAttribute("id", "item-1").addElement(entry).build()
        sender.send(SignedInSdk.aliceJid, Message.Type.headline,
            StandardExtensionElement.builder("event", "http://jabber.org/protocol/pubsub#event")
                .addElement(StandardExtensionElement.builder("items", "http://jabber.org/protocol/pubsub#event")
                    .addAttribute("node", "$channelId:items").addElement(item).build())
                .build())
        val channel = await { channelMgr.findChannelById(channelId)?.takeIf { it.getItem("item-1") != null } }
        assertEquals("News", channel.name)
        assertEquals(ChannelRole.OWNER, channel.userRole)
        assertEquals(channelId, channel.getItem("item-1")!!.topic)
        // the item of another user is announced to the listeners
        assertEquals("item-1", await { newItems.poll() }.name)
    }
}
