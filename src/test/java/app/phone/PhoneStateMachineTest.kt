package app.phone

import app.call.state.CallStates
import app.room2.SignedInSdk
import android.os.Looper
import app.room2.SignedInSdk.await
import app.routing.NomadicStatus
import app.session.CallState
import java.time.Duration
import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension
import infrastructure.Infrastructure
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jxmpp.jid.impl.JidCreate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rest.telephony.hybrid.CallDraft

/** The phone state machine on the PBX call events of the XMPP call service. */
@RunWith(RobolectricTestRunner::class)
class PhoneStateMachineTest {
    /** A call service event `<callservice><[event] [attributes]/></callservice>`. */
    private class CallService(private val event: String, private val values: Map<String, String>) :
        AbstractPacketExtension("urn:xmpp:pbxagent:callservice:1", "callservice") {
        init {
            addChildExtension(object : AbstractPacketExtension(null, event) {
                init {
                    values.forEach { (name, value) -> setAttribute(value, name) }
                }
            })
        }
    }

    private fun XMPPTCPConnection.event(infra: Infrastructure, event: String, vararg attributes: Pair<String, String>) {
        sendStanza(stanzaFactory.buildMessageStanza().to(JidCreate.from(infra.xmppConnection!!.connection!!.user))
            .ofType(Message.Type.headline).addExtension(CallService(event, attributes.toMap())).build())
    }

    @Test
    fun anIncomingPbxCallRingsAndItsReleaseEndsIt() {
        val infra = SignedInSdk.signIn()
        val machine = infra.phoneStateMachine
        val pbx = SignedInSdk.sender()

        // without a WebRTC call or the nomadic mode the machine ignores the PBX
        pbx.event(infra, "delivered", "type" to "incoming", "callId" to "c0#1", "endpointTel" to "0611111111")
        Thread.sleep(1000)
        assertSame(CallStates.initState, machine.state)

        infra.routingMgr.forwardState.value = NomadicStatus().apply { modeActivated = true }
        pbx.event(infra, "delivered", "type" to "incoming", "callId" to "c1#1", "endpointTel" to "0622222222")
        await { machine.state.takeIf { it === CallStates.ringingIncomingEvsState } }
        val ringing = machine.sessionStore.getSessionByState(CallState.RINGING_INCOMING)!!
        assertEquals("c1", ringing.description)

        pbx.event(infra, "connectionCleared", "callId" to "c1#1")
        await { machine.state.takeIf { it === CallStates.initState } }
        assertEquals(0, machine.sessionStore.count())
    }

    /** The machine of the signed-in SDK, with the nomadic mode on (the PBX rings this phone). */
    private fun nomadicMachine(): PhoneStateMachine {
        val infra = SignedInSdk.signIn()
        infra.routingMgr.forwardState.value = NomadicStatus().apply { modeActivated = true }
        return infra.phoneStateMachine
    }

    /** A PBX call event, as CallServiceStanzaListener hands it on. */
    private fun PhoneStateMachine.event(state: CallState, callId: String) =
        handleCallEvent(CallDraft().also { it.sessionId = callId; it.state = state })

    /** The native phone's events reach the states 500 ms late. */
    private fun afterDelay() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun anOutgoingPbxCallRingsOnThePhoneIsAnsweredAndEndsWhenThePhoneIsIdle() {
        val machine = nomadicMachine()
        // dialing counts only while the app makes a call
        machine.event(CallState.DIALING, "c4#1")
        assertSame(CallStates.initState, machine.state)
        assertEquals(null, machine.callRegistry.getSession("c4"))

        machine.event(CallState.RINGING_OUTGOING, "c5#1")
        assertSame(CallStates.ringingOutgoingState, machine.state)
        // a ring of the phone that goes idle at once is dropped
        machine.onPhoneRinging(true)
        machine.onPhoneIdle(true)
        afterDelay()
        assertSame(CallStates.ringingOutgoingState, machine.state)
        machine.onPhoneRinging(true)
        afterDelay()
        assertSame(CallStates.outgoingRingingGsmState, machine.state)

        machine.event(CallState.ACTIVE, "c5#1")
        assertSame(CallStates.waitGsmConversActiveState, machine.state)
        machine.onPhoneIdle(true)
        assertSame(CallStates.initState, machine.state)
        assertEquals(0, machine.sessionStore.count())
        assertEquals(0, machine.callRegistry.sessions.size)
    }

    @Test
    fun aSecondIncomingCallRingsAndEachReleaseClosesItsCall() {
        val machine = nomadicMachine()
        machine.event(CallState.RINGING_INCOMING, "c2#1")
        machine.event(CallState.RINGING_INCOMING, "c3#1")
        assertSame(CallStates.secondIncomingRingEvsState, machine.state)
        assertEquals(2, machine.sessionStore.count())

        machine.event(CallState.RELEASING, "c3#1")
        assertEquals(listOf("c2"), machine.sessionStore.allRoutines().map { it.description })
        assertEquals(setOf("c2"), machine.callRegistry.sessions.keys)
        // a released call is not announced again as ringing
        machine.event(CallState.RELEASING, "c2#1")
        assertEquals(0, machine.sessionStore.count())
        assertEquals(0, machine.callRegistry.sessions.size)
    }

    @Test
    fun theCallStillRingingStaysIncomingWhenTheEstablishedOneEnds() {
        val machine = nomadicMachine()
        machine.event(CallState.RINGING_INCOMING, "c2#1")
        machine.event(CallState.RINGING_INCOMING, "c3#1")
        machine.event(CallState.RELEASING, "c3#1")
        machine.event(CallState.ACTIVE, "c4#1")
        machine.event(CallState.RELEASING, "c4#1")
        assertSame(CallStates.ringingIncomingState, machine.state)
        assertEquals(listOf("c2"), machine.sessionStore.allRoutines().map { it.description })
        // an event of unknown state for a known session without a state is dropped
        machine.callRegistry.createSession("c6")
        machine.event(CallState.UNKNOWN, "c6")
        assertSame(CallStates.ringingIncomingState, machine.state)
    }

    /** An outgoing call that the phone rings and takes off hook, then an incoming call. */
    private fun PhoneStateMachine.outgoingThenIncoming() {
        event(CallState.RINGING_OUTGOING, "c5#1")
        onPhoneRinging(true)
        afterDelay()
        onPhoneOffhook(true)
        afterDelay()
        event(CallState.RINGING_INCOMING, "c6#1")
    }

    @Test
    fun whenAnOutgoingOrAnIncomingCallOfTheTwoEndsTheOtherOneStays() {
        val machine = nomadicMachine()
        machine.outgoingThenIncoming()
        assertSame(CallStates.outgoingIncomingState, machine.state)
        machine.event(CallState.RELEASING, "c6#1")
        assertSame(CallStates.outgoingRingingState, machine.state)
        assertEquals(listOf("c5"), machine.sessionStore.allRoutines().map { it.description })

        machine.event(CallState.RINGING_INCOMING, "c7#1")
        assertSame(CallStates.outgoingIncomingState, machine.state)
        machine.event(CallState.RELEASING, "c5#1")
        assertSame(CallStates.waitEvsConversActiveState, machine.state)
        assertEquals(listOf("c7"), machine.sessionStore.allRoutines().map { it.description })
    }

    @Test
    fun forAWebRtcUserTooTheCallThatStaysIsTheOneNotReleased() {
        val machine = nomadicMachine()
        machine.userMgr.user.isWebrtcAudioEnabled = true
        machine.outgoingThenIncoming()
        assertSame(CallStates.outgoingIncomingEvsState, machine.state)
        machine.event(CallState.RELEASING, "c6#1")
        assertSame(CallStates.outgoingRingingState, machine.state)

        machine.onPhoneRinging(true)
        afterDelay()
        assertSame(CallStates.outgoingIncomingGsmState, machine.state)
        machine.event(CallState.RELEASING, "c5#1")
        assertSame(CallStates.waitIdleState, machine.state)
    }
}
