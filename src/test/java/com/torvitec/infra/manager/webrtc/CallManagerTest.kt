package com.torvitec.infra.manager.webrtc

import android.Manifest
import android.telecom.TelecomManager
import app.room2.SignedInSdk
import app.room2.SignedInSdk.await
import app.room2.SignedInSdk.send
import app.rtc.stats.CallListener
import app.rtc.stats.CallSession
import app.session.CallState
import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension
import com.torvitec.infra.xmpp.packetextension.initiation.ProceedPacketExtension
import com.torvitec.infra.xmpp.packetextension.initiation.ProposePacketExtension
import com.torvitec.infra.xmpp.packetextension.jingle.ContentPacketExtension
import com.torvitec.infra.xmpp.packetextension.jingle.JingleAction
import com.torvitec.infra.xmpp.packetextension.jingle.JingleIQ
import com.torvitec.infra.xmpp.packetextension.jingle.JingleUtils
import com.torvitec.infra.xmpp.packetextension.jingle.Reason
import com.torvitec.infra.xmpp.packetextension.jingle.ReplacesPacketExtension
import com.torvitec.infra.xmpp.packetextension.jingle.RtpDescriptionPacketExtension
import com.torvitec.infra.xmpp.packetextension.jingle.SessionInfoType
import contact.Contact
import datamodel.CallQuality
import infrastructure.Infrastructure
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.runBlocking
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler
import org.jivesoftware.smack.iqrequest.IQRequestHandler
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jxmpp.jid.impl.JidCreate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTelecomManager
import org.webrtc.SessionDescription


/** WebRTC calls with a bot over Jingle: one the bot places, one the app places. */
@RunWith(RobolectricTestRunner::class)
class CallManagerTest {
    companion object {
        private const val NS = ProposePacketExtension.NAMESPACE

        /** An SDP of the bot's side: audio on mid 0, one host candidate. */
        private fun botSdp(type: SessionDescription.Type, setup: String) = SessionDescription(type, listOf(
            "v=0", "o=- 7 2 IN IP4 127.0.0.1", "s=-", "t=0 0", "a=group:BUNDLE 0",
            "m=audio 9 UDP/TLS/RTP/SAVPF 111", "c=IN IP4 0.0.0.0", "a=ice-ufrag:bot1", "a=ice-pwd:botpassword0000000000000",
            "a=fingerprint:sha-256 01:02:03:04", "a=setup:$setup", "a=mid:0", "a=sendrecv", "a=rtcp-mux",
            "a=rtpmap:111 opus/48000/2", "a=candidate:1 1 udp 2122260223 127.0.0.1 40000 typ host generation 0", "",
        ).joinToString("\r\n"))
    }

    /** The bot: its connection, the Jingle IQs and the call messages it receives. */
    private class Bot(val connection: XMPPTCPConnection) {
        val iqs = LinkedBlockingQueue<JingleIQ>()
        val messages = LinkedBlockingQueue<Message>()

        init {
            connection.registerIQRequestHandler(object : AbstractIqRequestHandler(JingleIQ.ELEMENT, JingleIQ.NAMESPACE, IQ.Type.set, IQRequestHandler.Mode.async) {
                override fun handleIQRequest(iqRequest: IQ): IQ {
                    iqs.add(iqRequest as JingleIQ)
                    return IQ.createResultIQ(iqRequest)
                }
            })
            connection.addAsyncStanzaListener({ messages.add(it as Message) }) { it is Message && it.getExtension(NS) != null }
        }

        fun next(action: JingleAction): JingleIQ = await { iqs.poll()?.takeIf { it.action == action } }

        fun <T : AbstractPacketExtension> nextMessage(element: String): T =
            await { messages.poll()?.getExtensionElement(element, NS) as T? }

        fun jingle(action: JingleAction, to: String, sid: String, sdp: SessionDescription, initiator: Boolean): JingleIQ {
            val iq = JingleIQ()
            iq.type = IQ.Type.set
            iq.to = JidCreate.from(to)
            iq.action = action
            iq.sid = sid
            if (initiator) iq.initiator = connection.user.toString() else iq.responder = connection.user.toString()
            JingleUtils.addContents(iq, sdp, ContentPacketExtension.CreatorEnum.initiator, initiator)
            return iq
        }
    }

    private fun start(): Pair<CallManager, Bot> {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE)
        shadowOf(app.getSystemService(TelecomManager::class.java)).setCallRequestMode(ShadowTelecomManager.CallRequestMode.ALLOW_ALL)
        val infra = SignedInSdk.signIn()
        return infra.telephonyMgr to Bot(SignedInSdk.sender())
    }

    private fun CallManager.ownJid() = xmppConnection!!.user.toString()

    /** A call that the app places to the bot, once the bot has accepted it. */
    private fun placeCall(calls: CallManager, bot: Bot): CallSession {
        val call = calls.makeCall(Contact().apply { jid = bot.connection.user.asBareJid().toString() })
        assertEquals(call.sid, bot.nextMessage<ProposePacketExtension>("propose").getAttribute("id"))

        bot.connection.send(calls.ownJid(), Message.Type.chat, ProceedPacketExtension().apply { setAttribute(call.sid, "id") })
        val initiate = bot.next(JingleAction.SESSION_INITIATE)
        assertEquals(calls.ownJid(), initiate.initiator)
        bot.connection.sendStanza(bot.jingle(JingleAction.SESSION_ACCEPT, calls.ownJid(), call.sid, botSdp(SessionDescription.Type.ANSWER, "active"), false))
        await { call.state.takeIf { it == CallState.ACTIVE } }
        return call
    }

    @Test
    fun aCallOfTheBotRingsInTelecomIsAnsweredAndHungUp() {
        val (calls, bot) = start()
        // The system's part: the app asks Telecom for the incoming call (from its executor), Telecom lets it in on the main thread.
        val telecom = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelecomManager::class.java))
        telecom.setCallRequestMode(ShadowTelecomManager.CallRequestMode.MANUAL)
        // the app's self-managed phone accounts (WebRTC calls, media pillar calls) are registered
        assertEquals(2, telecom.allPhoneAccounts.count { it.accountHandle.componentName.className == CallConnectionService::class.java.name })
        val sid = JingleIQ.generateSid()
        bot.connection.send(calls.ownJid(), Message.Type.chat, ProposePacketExtension().apply {
            setAttribute(sid, "id")
            addChildExtension(RtpDescriptionPacketExtension().apply { setAttribute("audio", "media") })
        })

        telecom.allowIncomingCall(await { telecom.allIncomingCalls.lastOrNull() })
        val connection = await { calls.findCall(sid)?.mediaStats }
        connection.onAnswer()
        assertEquals(sid, bot.nextMessage<ProceedPacketExtension>("proceed").getAttribute("id"))

        bot.connection.sendStanza(bot.jingle(JingleAction.SESSION_INITIATE, calls.ownJid(), sid, botSdp(SessionDescription.Type.OFFER, "actpass"), true))
        val accept = bot.next(JingleAction.SESSION_ACCEPT)
        assertEquals(sid, accept.sid)
        assertNotNull(JingleUtils.createSessionDescription(accept, "ANSWER", false).description.lines().firstOrNull { it.startsWith("a=fingerprint:") })

        // a hold that the server takes holds the call on the device too
        CallConnectionService.focusGained = true
        val call = calls.findCall(sid)!!
        runBlocking { Infrastructure.InstanceHolder.getInstance().phoneStateMachine.holdCall(app.session.CallSession(sid).apply { cachedCall = call }) }
        assertEquals(SessionInfoType.hold, bot.next(JingleAction.SESSION_INFO).sessionInfo!!.infoType)
        assertEquals(CallState.HELD, call.state)
        CallConnectionService.focusGained = false

        connection.onDisconnect()
        val terminate = bot.next(JingleAction.SESSION_TERMINATE)
        assertEquals(sid, terminate.sid)
        assertEquals(Reason.SUCCESS, terminate.reason!!.reason)
        await { if (calls.findCall(sid) == null) true else null }
    }

    @Test
    fun aCallToTheBotIsPlacedAndReleased() {
        val (calls, bot) = start()
        val removed = LinkedBlockingQueue<CallSession>()
        calls.addCallListener(object : CallListener {
            override fun onCallRemoved(call: CallSession) { removed.add(call) }
            override fun onLocalMediaChanged(call: CallSession, muted: Boolean) {}
            override fun onRemoteMediaChanged(call: CallSession, muted: Boolean) {}
            override fun onSharingChanged(call: CallSession, sharing: Boolean) {}
        })
        val call = placeCall(calls, bot)
        // the stats poll rates the live call: an update, not a removal
        await { call.qualityMonitor.takeIf { it.level != CallQuality.Level.NONE } }
        assertEquals(0, removed.size)

        calls.hangupCall(call)
        assertEquals(call.sid, bot.next(JingleAction.SESSION_TERMINATE).sid)
        await { if (calls.findCall(call.sid) == null) true else null }
    }

    @Test
    fun aShiftedCallKeepsTheMuteOfTheCallItReplaces() {
        val (calls, bot) = start()
        val call = placeCall(calls, bot)
        call.muted = true
        val sid = JingleIQ.generateSid()
        bot.connection.sendStanza(bot.jingle(JingleAction.SESSION_INITIATE, calls.ownJid(), sid, botSdp(SessionDescription.Type.OFFER, "actpass"), true).apply {
            replacesId = ReplacesPacketExtension().apply { setAttribute(call.sid, "sid"); setAttribute("true", "callShift") }
        })
        val shifted = await { calls.findCall(sid) }
        assertEquals(true, shifted.muted)
        calls.hangupCall(shifted)
        await { if (calls.findCall(sid) == null) true else null }
    }
}
