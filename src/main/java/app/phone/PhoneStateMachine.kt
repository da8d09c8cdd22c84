/*
 * Tracks the user's calls by feeding call events from several sources into a swappable state
 * object. The sources are XMPP stanzas, REST snapshots from one of two telephony back ends (chosen
 * by the profile's isBribeVikTelephony flag), native phone-state changes and WebRTC call
 * callbacks. Each event is mapped to a session in callRegistry and then handed, under lock, to the
 * current BasePhoneManager. changeState swaps that object after initializing the new one with the
 * same shared collaborators. onUpdate must run before stanzas can arrive; onClose undoes it, while
 * network requests run as coroutines on the infrastructure service scope.
 */
package app.phone

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Pair
import app.call.state.CallStates
import app.call.state.InitMakeCallState
import app.call.state.InitSecondMakeCallState
import app.call.state.SimpleDirectConversationState
import app.call.state.TransferToDeskphoneState
import app.network.CallContext
import app.capabilities.CapabilitiesManager
import lifecycle.ShutdownAware
import logging.Logger as LogUtil
import app.manager.CallbackListener
import app.network.api.RetrofitBuilder
import app.lifecycle.GsmPhone
import app.lifecycle.ResourceProvider
import app.routing.RoutingManager
import app.session.CallCause
import app.session.CallSession
import app.session.CallState
import app.session.SessionManager
import app.session.SessionStore
import app.rtc.stats.CallSession as WebRtcCall
import app.telephony.CallFieldSetter
import app.telephony.CallStateUpdater
import app.user.UserMgr
import app.xmpp.WebSocketConnection
import com.torvitec.infra.manager.webrtc.CallManager
import com.torvitec.infra.xmpp.packetextension.callservice.CallServiceExtension
import com.torvitec.infra.xmpp.packetextension.supervision.SupervisionForwardedExtension
import contact.Contact
import contact.ContactCacheMgr
import contact.PhoneNumber
import contact.PresenceStatus
import datamodel.RoutineInfo
import infra.rest.listeners.RainbowResult
import infra.rest.listeners.Failure
import infrastructure.Infrastructure
import java.lang.ref.WeakReference
import java.util.Timer
import kotlinx.coroutines.launch
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.filter.OrFilter
import org.jivesoftware.smack.provider.ProviderManager
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.stringprep.XmppStringprepException
import rest.telephony.hybrid.CallDraft
import rest.telephony.hybrid.Connection
import rest.telephony.hybrid.Connections
import rest.telephony.hybrid.DeflectRequest
import rest.telephony.hybrid.Participant
import bribevik.DestinationRequest
import bribevik.BribeVikCall
import bribevik.BribeVikCalls
import bribevik.BribeVikLeg

/**
 * Receives XMPP connection lifecycle, contact changes and profile callbacks in one object.
 * Construction throws if the resource provider has no capabilities object, because the GSM phone
 * is taken from it with a non-null assertion.
 */
class PhoneStateMachine(
    val context: Context,
    services: ResourceProvider,
    val callContext: CallContext,
    contactCacheMgr: ContactCacheMgr,
    val callManager: CallManager,
    val routingMgr: RoutingManager,
    @JvmField
    val userMgr: UserMgr
) : ConnectionListener, Contact.Listener, CallbackListener, ShutdownAware {
    /**
     * Set by onUpdate and read by onClose and handleBribeVikEvent. While it is still null, onClose
     * skips removing the providers and connection listeners.
     */
    var connection: AbstractXMPPConnection? = null
    /**
     * Cancelled on every state change and on close, so anything it schedules cannot outlive the
     * state that was current.
     */
    var timer: Timer? = null
    /**
     * Only whether it is null is read here: when it is set, notifyMakeCallFailed also reports
     * onLastCallFailed.
     */
    var lastCallId: String? = null
    /**
     * Every use goes through get(), so a collected or unset listener just receives nothing;
     * shutdown clears the reference.
     */
    var listenerRef: WeakReference<PhoneStateCallback>? = null
    var pbxType: core.PbxType? = null
    val telephonyMgr: CallManager get() = callManager
    /**
     * The first WebRTC-backed session. endCall hangs it up locally instead of asking the server,
     * and onCallCreated(false) reports it to the state.
     */
    @JvmField var activeCall: CallSession? = null
    /**
     * The second WebRTC-backed session, treated like activeCall and selected by
     * onCallCreated(true).
     */
    @JvmField var pendingCall: CallSession? = null
    var pendingSessions: ArrayList<Any?>? = null
    /**
     * Monitor for state and for the two pending task lists. Apart from construction, state is read
     * and replaced only while this is held.
     */
    val lock = Any()
    @JvmField val telephonyService: GsmPhone = services.capabilities!!
    @JvmField
    val sessionStore = SessionStore()
    /**
     * isLocalDevice is set when a BribeVik call's auto-off-hook resource matches this connection.
     * It is cleared when a failure is broadcast, and answerCall reads it.
     */
    val deviceState = PhoneStateContext()
    /**
     * Maps session ids to CallSession objects and resolves contacts for participants; shared with
     * every state.
     */
    val callRegistry = SessionManager(contactCacheMgr, routingMgr)
    /**
     * Runs the delayed ring, off-hook, start and contact-check tasks on the main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Ring tasks posted with a 500 ms delay; onPhoneIdle removes any still queued and empties the
     * list.
     */
    val pendingRingTasks: ArrayList<Runnable> = ArrayList<Runnable>()
    /**
     * Off-hook tasks with the same 500 ms delay and the same cancellation by onPhoneIdle.
     */
    val pendingOffhookTasks: ArrayList<Runnable> = ArrayList<Runnable>()
    /**
     * Registered in onUpdate for HEADLINE and NORMAL messages and removed in onClose.
     */
    val stanzaListener: CallServiceStanzaListener = CallServiceStanzaListener(this)
    /**
     * Current state object; every event handler below forwards to it.
     */
    var state: BasePhoneManager

    init {
        val initialState: BasePhoneManager = CallStates.initState
        // The initial state gets the same collaborators as any later state, but onEnter is not
        // called for it.
        initialState.initialize(
            this,
            sessionStore,
            callRegistry,
            deviceState,
            callContext,
            telephonyService,
            userMgr.profile,
            telephonyMgr
        )
        state = initialState
    }

    /**
     * Added to the GSM phone in onUpdate and removed in onClose.
     */
    val telephonyListener = PhoneCallStateHandler(this)
    var enabled = true

    /** The emergency numbers (from the group service). */
    @JvmField var callbacks: List<String>? = null
    /**
     * Posted one second after the latest contact update. Each update first removes the pending
     * post, so a burst of updates runs it once.
     */
    val deferredCheck: DeferredCheck = DeferredCheck(this)
    /**
     * Added to the call manager in onUpdate and removed in onClose.
     */
    val telephonyCallback: PhoneCallListener = PhoneCallListener(this)

    /**
     * True while any WebRTC call is connected or while the GSM telephony is not ready.
     */
    val isCallBlocked: Boolean
        get() = hasConnectedCall() || !telephonyService.isTelephonyReady()

    /**
     * Under lock, steps run in this order: cancel the timer, initialize the new state, call onExit
     * on the old one, swap, then call onEnter on the new one. The new state is therefore fully
     * initialized before the old one tears down. No event can reach either state in the middle,
     * because every handler also takes lock.
     */
    fun changeState(state: BasePhoneManager) {
        synchronized(lock) {
            synchronized(deviceState) { }
            timer?.cancel()
            state.initialize(
                this,
                sessionStore,
                callRegistry,
                deviceState,
                callContext,
                telephonyService,
                userMgr.profile,
                telephonyMgr
            )
            LogUtil.info(TAG, "exit ${this.state}")
            this.state.onExit()
            this.state = state
            LogUtil.info(TAG, "enter $state")
            this.state.onEnter()
        }
    }

    /**
     * The current state aborts first, and then the listener hears of the failure; the cause is not
     * passed on to it.
     */
    fun abortCall(cause: CallCause) {
        synchronized(lock) {
            this.state.onCallAborted()
            notifyMakeCallFailed(cause)
        }
    }

    /**
     * Only SimpleDirectConversationState triggers the check. The state is tested under lock, but
     * the request runs outside it.
     */
    fun checkCurrentCallPrivacy() {
        val z: Boolean
        synchronized(lock) { z = state is SimpleDirectConversationState }
        if (z) {
            Infrastructure.InstanceHolder.getInstance().services.launch {
                checkCurrentCallPrivacyBody()
            }
        }
    }

    /**
     * Asks the profile's back end for its list of calls and turns the response into a success
     * holding true when that list is empty. Only that case tells the state there is no active
     * call. A failure or a nonempty list changes nothing.
     */
    private suspend fun checkCurrentCallPrivacyBody() {
        val result = if (!userMgr.profile.isBribeVikTelephony) {
            val response = RetrofitBuilder.profileService.getSecondaryDeviceSnapshot()
            if (response.isSuccess) {
                RainbowResult.success((response.value as Connections).connections.isEmpty())
            } else {
                RainbowResult.failure(response.error as Failure)
            }
        } else {
            // The device id falls back to an empty string when routing has none.
            val response = RetrofitBuilder.groupService.getSnapshot(null, routingMgr.deviceId.orEmpty())
            if (response.isSuccess) {
                RainbowResult.success((response.value as BribeVikCalls).calls.isEmpty())
            } else {
                RainbowResult.failure(response.error as Failure)
            }
        }
        if (result.isSuccess && result.value as Boolean) {
            synchronized(lock) {
                state.onNoActiveCall()
            }
        }
    }

    /**
     * Returns early when telephony is ready or routing exists and no WebRTC call is connected. For
     * example, telephony ready with no connected call fetches nothing, while a connected call
     * always fetches.
     */
    fun fetchStateIfNeeded() {
        if ((telephonyService.isTelephonyReady() || routingMgr.hasRouting())
            && !hasConnectedCall()
        ) {
            return
        }
        getTelephonicState(null)
    }

    /**
     * Outside dialing or ringing and outside TransferToDeskphoneState, the local-device flag and
     * ringer mode are reset and the failure is broadcast with its cause. In a make-call state or
     * TransferToDeskphoneState, abortCall lets the state handle it instead.
     */
    fun notifyCallFailed(cause: CallCause) {
        if (!isDialingOrRinging) {
            val inConversation: Boolean
            synchronized(lock) { inConversation = state is TransferToDeskphoneState }
            if (!inConversation) {
                deviceState.isLocalDevice = false
                telephonyService.restoreRingerMode()
                // The cause travels in the "CallCause" extra; receivers must listen for this
                // action string.
                val intent = Intent("act_rainbow_telephony_request_failed").putExtra("CallCause", cause)
                Infrastructure.broadcastToSelf(intent)
                return
            }
        }
        abortCall(cause)
    }

    /**
     * The cause is not used: only the weak listener is told, plus onLastCallFailed when lastCallId
     * is set.
     */
    fun notifyMakeCallFailed(cause: CallCause) {
        LogUtil.info(TAG, "onMakeCallFailed")
        listenerRef?.get()?.onCallFailed()
        if (lastCallId != null) {
            listenerRef?.get()?.onLastCallFailed()
        }
    }

    /**
     * Runs on every authentication, resumed or not, so privacy and state are rechecked after each
     * reconnect.
     */
    override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
        checkCurrentCallPrivacy()
        fetchStateIfNeeded()
        // Emergency numbers of a BribeVik user, once the session is up (DelayedStartTask; the delay is a guess).
        if (!resumed) mainHandler.postDelayed(DelayedStartTask(this), 1000)
    }

    override fun onPresenceChanged(contact: Contact, presence: PresenceStatus) {}

    /**
     * The key set is copied under the registry's monitor so the lookups below run without holding
     * it. A session removed in the meantime comes back null and is skipped. A held session flagged
     * as hold victim is released.
     */
    fun handleCallStates() {
        val sessionIds = synchronized(callRegistry) {
            callRegistry.sessions.keys.toTypedArray()
        }
        for (s in sessionIds) {
            val session = callRegistry.getSession(s)
            when {
                session == null -> {
                    continue
                }
                session.getCallState() == CallState.HELD -> {
                    if (session.isHoldVictim) {
                        releaseCall(session)
                    }
                }
                session.getCallState() == CallState.ACTIVE -> {
                    Infrastructure.InstanceHolder.getInstance().services.launch {
                    }
                }
            }
        }
    }

    /**
     * Coalesces contact updates into one deferred check a second after the last one.
     */
    override fun onContactUpdated(contact: Contact) {
        mainHandler.removeCallbacks(deferredCheck)
        mainHandler.postDelayed(deferredCheck, 1000)
    }

    /**
     * Undoes onUpdate's registrations. Provider and connection-listener removal happens only when
     * a connection was stored.
     */
    override fun onClose() {
        timer?.cancel()
        telephonyService.removeCallStateListener(telephonyListener)
        telephonyMgr.removeCallListener(telephonyCallback)
        connection?.let {
            ProviderManager.removeExtensionProvider("callservice", "urn:xmpp:pbxagent:callservice:1")
            ProviderManager.removeExtensionProvider("telephony", "urn:xmpp:pbxagent:telephony:1")
            ProviderManager.removeExtensionProvider("forwarded", "urn:xmpp:supervision:0")
            it.removeConnectionListener(this)
            it.removeSyncStanzaListener(stanzaListener)
        }
        userMgr.profile.removeListener(this)
    }

    /**
     * Stores the connection and registers the three extension providers, so that call-service,
     * supervision and telephony payloads are parsed. The stanza listener is subscribed to HEADLINE
     * and NORMAL messages. Each call also appends a new NetworkStateListener to callContext and
     * adds this object to the profile's listeners.
     */
    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        ProviderManager.addExtensionProvider(
            "callservice",
            "urn:xmpp:pbxagent:callservice:1",
            CallServiceExtension.Provider()
        )
        ProviderManager.addExtensionProvider(
            "forwarded",
            "urn:xmpp:supervision:0",
            SupervisionForwardedExtension.Provider()
        )
        ProviderManager.addExtensionProvider(
            "telephony",
            "urn:xmpp:pbxagent:telephony:1",
            TelephonyExtensionProvider()
        )
        connection.addConnectionListener(this)
        val filter =
            OrFilter(MessageTypeFilter.HEADLINE, MessageTypeFilter.NORMAL)
        connection.addSyncStanzaListener(stanzaListener, filter)
        telephonyService.addCallStateListener(telephonyListener)
        telephonyMgr.addCallListener(telephonyCallback)
        callContext.listeners.add(NetworkStateListener(this))
        userMgr.profile.addListener(this)
    }

    /**
     * Only the weak listener and the store's listeners are dropped here; connection registrations
     * are removed by onClose.
     */
    override fun shutdown() {
        listenerRef?.clear()
        synchronized(sessionStore.listeners) { sessionStore.listeners.clear() }
    }

    /**
     * Same gate as handleCallEvent: without a connected WebRTC call and without nomadic routing,
     * nothing is fetched.
     */
    fun getTelephonicState(lastCall: String?) {
        if (!hasConnectedCall() && !routingMgr.isNomadicActivated()) {
            return
        }
        LogUtil.info(TAG, "Get telephonic state is called")
        Infrastructure.InstanceHolder.getInstance().services.launch {
            getTelephonicStateBody(lastCall)
        }
    }

    /**
     * With BribeVik telephony, the group snapshot goes call by call to handleBribeVikEvent.
     * Otherwise a non-null lastCall fetches one call snapshot, and null fetches every connection
     * of the secondary device. Both results become CallDraft lists for handleCallEvent.
     */
    private suspend fun getTelephonicStateBody(lastCall: String?) {
        if (userMgr.profile.isBribeVikTelephony) {
            val response = RetrofitBuilder.groupService.getSnapshot(lastCall, routingMgr.deviceId.orEmpty())
            if (response.isSuccess) {
                for (call in (response.value as BribeVikCalls).calls) {
                    // skip when the requested call is not known locally
                    if (lastCall != null && callRegistry.getSession(lastCall) == null) {
                        continue
                    }
                    handleBribeVikEvent(call)
                }
            }
            return
        }
        // A single-call snapshot carries no state, so it is marked UNKNOWN. handleCallEvent then
        // takes the state from the matching local session.
        val result = if (lastCall != null) {
            val response = RetrofitBuilder.profileService.getCallSnapshot(lastCall)
            if (response.isSuccess) {
                val a1 = response.value as Connection
                val calls = ArrayList<CallDraft>()
                val call = CallDraft()
                call.sessionId = a1.callId
                call.state = CallState.UNKNOWN
                a1.participants?.let { call.participants.addAll(it) }
                calls.add(call)
                RainbowResult.success(calls)
            } else {
                RainbowResult.failure(response.error as Failure)
            }
        } else {
            val response = RetrofitBuilder.profileService.getSecondaryDeviceSnapshot()
            if (response.isSuccess) {
                val a1 = response.value as Connections
                val calls = ArrayList<CallDraft>()
                for (a2 in a1.connections) {
                    val call = CallDraft()
                    call.sessionId = a2.callId
                    val participants = a2.participants
                    if (participants != null) {
                        call.participants.addAll(participants)
                    } else {
                        // Without a participant list, the connection's own endpoint becomes the
                        // single participant.
                        call.participants.add(
                            Participant(null, a2.endpointTel, a2.endpointIm, a2.identity)
                        )
                    }
                    // Maps the own and endpoint connection states to a call state, testing pair
                    // rules first. For example, own LCI_CONNECTED with endpoint LCI_ALERTING gives
                    // RINGING_OUTGOING, and own LCI_QUEUED with endpoint LCI_CONNECTED gives
                    // RINGING_INCOMING. Own LCI_HELD alone gives HELD whatever the endpoint is.
                    // Anything unmatched is UNKNOWN.
                    call.state = when {
                        a2.lci == "LCI_CONNECTED" && a2.endpointLci == "LCI_CONNECTED" -> CallState.ACTIVE
                        a2.lci == "LCI_HELD" && a2.endpointLci == "LCI_CONNECTED" -> CallState.HELD
                        a2.lci == "LCI_CONNECTED" && a2.endpointLci == "LCI_HELD" -> CallState.HELD
                        a2.lci == "LCI_CONNECTED" && a2.endpointLci == "LCI_ALERTING" -> CallState.RINGING_OUTGOING
                        a2.lci == "LCI_QUEUED" && a2.endpointLci == "LCI_CONNECTED" -> CallState.RINGING_INCOMING
                        a2.lci == "LCI_HELD" -> CallState.HELD
                        a2.lci == "LCI_ALERTING" -> CallState.RINGING_INCOMING
                        a2.lci == "LCI_CONNECTED" -> CallState.ACTIVE
                        else -> CallState.UNKNOWN
                    }
                    val called = a2.party
                    if (called != null) {
                        val number = called.number
                        // A throwaway contact is built only to format display names. A calledGroup
                        // role sets the group name, and a called role sets calledName unless the
                        // number is one of the user's own. Other roles add nothing.
                        val contact = Contact()
                        contact.companyName = called.companyName
                        contact.lastName = called.lastName
                        contact.firstName = called.firstName
                        contact.addPhoneNumber(PhoneNumber(number, PhoneNumber.PhoneNumberType.WORK))
                        when (called.role) {
                            "calledGroup" -> call.calledGroupName = contact.getDisplayName("")
                            "called" -> {
                                if (!Infrastructure.InstanceHolder.getInstance().userMgr.profile.hasPhoneNumber(number)) {
                                    call.calledName = contact.getDisplayName("")
                                }
                            }
                            "hotelGuest" -> {}
                        }
                    }
                    calls.add(call)
                }
                RainbowResult.success(calls)
            } else {
                RainbowResult.failure(response.error as Failure)
            }
        }
        // A failed fetch is dropped without notice.
        if (result.isSuccess) {
            for (call in result.value as List<CallDraft>) {
                // skip when the requested call is not known locally
                if (lastCall != null && callRegistry.getSession(lastCall) == null) {
                    continue
                }
                handleCallEvent(call)
            }
        }
    }

    val isDialingOrRinging: Boolean
        get() {
            synchronized(lock) {
                // True only in the two make-call states, read under lock.
                return state is InitMakeCallState || state is InitSecondMakeCallState
            }
        }

    /**
     * Scans the call manager's WebRTC calls: true at the first connected one, false for an empty
     * list.
     */
    fun hasConnectedCall(): Boolean {
        telephonyMgr.getCalls().let {
            if (!it.isEmpty()) {
                for (call in it) {
                    if (call.isConnected()) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Dispatches a CallDraft by state to the current state, creating sessions as needed. Every
     * path except the gated early return ends with a refresh of the call manager; a re-dispatch
     * refreshes once per level.
     */
    fun handleCallEvent(call: CallDraft) {
        if (!hasConnectedCall() && !routingMgr.isNomadicActivated()) {
            LogUtil.warn(TAG, "CallEvent ignored because nomadic is not activated on the mobile")
            return
        }
        when (call.state) {
            // The ring is deflected when the busy setting does not block it, some WebRTC call is
            // unconnected and the first active profile number has a dialable value. Busy blocks
            // deflection only when callBusyEnabled is on and the capability is present. Otherwise
            // the state sees the ring, and a session this call was added by is released.
            CallState.RINGING_INCOMING -> {
                synchronized(lock) {
                    val session = callRegistry.getOrCreateSession(call)
                    val phoneNumber = userMgr.profile.phoneNumbers
                        .firstOrNull { it.isActive && !it.dialableNumber.isNullOrEmpty() }
                    val destination = phoneNumber?.dialableNumber
                    val deflectAllowed = !(userMgr.profile.callBusyEnabled &&
                        Infrastructure.InstanceHolder.getInstance().capabilities.hasFeature("TELEPHONY_CALL_BUSY"))
                    val hasInactiveCall = telephonyMgr.getCalls().any { !it.isConnected() }
                    if (deflectAllowed && hasInactiveCall && destination != null && destination.length != 0) {
                        deflectCallTo(session, destination)
                    } else {
                        state.onRingingIncoming(session)
                        call.addedByCallId?.let { addedByCallId ->
                            callRegistry.findSessionByCallId(addedByCallId)?.let { from -> state.onReleased(from, call.cause ?: CallCause.UNKNOWN) }
                        }
                    }
                }
            }

            // A dialing event only matters during a make-call state: it is relabelled
            // RINGING_OUTGOING and dispatched again; otherwise it is dropped.
            CallState.DIALING -> {
                if (isDialingOrRinging) {
                    call.state = CallState.RINGING_OUTGOING
                    handleCallEvent(call)
                }
            }

            CallState.RINGING_OUTGOING -> {
                synchronized(lock) {
                    state.onRingingOutgoing(
                        callRegistry.getOrCreateSession(call), call.cause ?: CallCause.UNKNOWN)
                }
            }

            // After the state sees the activation, the sessions named by addedByCallId and
            // removedByCallId are reported released with the same cause.
            CallState.ACTIVE -> {
                synchronized(lock) {
                    state.onActive(callRegistry.getOrCreateSession(call), call.cause ?: CallCause.UNKNOWN)
                    call.addedByCallId?.let { addedByCallId ->
                        callRegistry.findSessionByCallId(addedByCallId)?.let { from -> state.onReleased(from, call.cause ?: CallCause.UNKNOWN) }
                    }
                    call.removedByCallId?.let { removedByCallId ->
                        callRegistry.findSessionByCallId(removedByCallId)?.let { from -> state.onReleased(from, call.cause ?: CallCause.UNKNOWN) }
                    }
                }
            }

            CallState.HELD -> {
                synchronized(lock) {
                    state.onHeld(callRegistry.getOrCreateSession(call))
                }
            }

            // The released session is looked up before taking lock. Afterwards, the first session
            // still ringing incoming, if any, is offered to the state again.
            CallState.RELEASING -> {
                val released = callRegistry.findSessionByCallId(call.sessionId)
                synchronized(lock) {
                    if (released != null) {
                        state.onReleased(released, call.cause ?: CallCause.UNKNOWN)
                    }
                }
                callRegistry.sessions.values.firstOrNull { c0 -> c0.getCallState() == CallState.RINGING_INCOMING }
                    ?.let { ringing ->
                        synchronized(lock) { state.onRingingIncoming(ringing) }
                    }
            }

            // An idle event goes through the failure path, which broadcasts or aborts depending on
            // the current state.
            CallState.IDLE -> notifyCallFailed(call.cause ?: CallCause.UNKNOWN)
            // Continues only when the part of the id before '#' names a local session whose callId
            // equals the whole id. For example, "abc#2" looks up "abc" and continues only if that
            // session's callId is "abc#2". The stored state replaces UNKNOWN and the draft is
            // dispatched again; a stored UNKNOWN stops the recursion.
            CallState.UNKNOWN -> {
                val session = callRegistry.getSession(call.sessionId.split("#")[0])
                if (session?.callId == call.sessionId) {
                    call.state = callRegistry.getOrCreateSession(call).profile ?: CallState.UNKNOWN
                    call.participants.clear()
                    if (call.state != CallState.UNKNOWN) {
                        handleCallEvent(call)
                    }
                }
            }

            else -> {}
        }
        telephonyMgr.refresh()
    }

    /**
     * Merges a BribeVik call into the local session, then notifies the state according to the
     * resulting session state. The leg whose deviceId equals routing's device id drives this
     * device's state, and the endpoints fill the participants.
     */
    fun handleBribeVikEvent(call: BribeVikCall) {
        if (!hasConnectedCall() && !routingMgr.isNomadicActivated()) {
            LogUtil.warn(TAG, "BribeVikCallEvent ignored because deviceId is null")
            return
        }
        val contacts = callRegistry.contactRepository
        var conversation = callRegistry.getSession(call.callId)
        val id = callRegistry.routingMgr.deviceId
        var leg: BribeVikLeg? = null

        // Only the first leg with this device's id counts; with none, the session state is not
        // updated.
        for (l in call.legs) {
            if (l.deviceId == id) {
                leg = l
                break
            }
        }

        // isEnded comes from the call operation or from the own leg's operation. A call with a
        // failedCause skips all state updates. An unknown call gets a session only when neither
        // the call nor its own leg has ended.
        var isEnded = false
        if (call.failedCause == null) {
            val current = conversation
            if (current != null) {
                isEnded = "ended" == call.operation
                if (leg != null) {
                    val state = leg.state
                    if ("ended" == leg.operation) {
                        isEnded = true
                    } else {
                        current.setCallState(SessionManager.parseCallState(state))
                        // A leg state of "holdVictim" marks the session so handleCallStates
                        // releases it once it is held.
                        current.isHoldVictim = "holdVictim" == state
                        current.owner = leg.legId
                    }
                }
            } else if ("ended" != call.operation && leg != null) {
                val state = leg.state
                if ("ended" != leg.operation) {
                    val callId = call.callId
                    if (callId != null) {
                        val c1 = callRegistry.getOrCreateSession(callId)
                        c1.setCallState(SessionManager.parseCallState(state))
                        c1.isHoldVictim = "holdVictim" == state
                        c1.owner = leg.legId
                        conversation = c1
                    }
                }
            }
        }

        val session = conversation
        if (session != null) {
            // Ended endpoints are removed by endpoint id. Others are resolved to a contact by jid,
            // then by phone number, then by resolveContact, with the endpoint's names overlaid.
            // Anonymous endpoints get an empty Contact.
            for (endpoint in call.endpoints) {
                val state = endpoint.operation
                val token = endpoint.endpointId
                if ("ended" == state) {
                    session.participants.remove(token)
                    continue
                }
                val contact = if (endpoint.anonymous || endpoint.phoneNumber == "anonymous") {
                    Contact()
                } else {
                    var c0 = contacts.getContactFromJid(endpoint.jid)
                    if (c0 == null) {
                        c0 = contacts.getContactFromPhoneNumber(endpoint.phoneNumber)
                    }
                    if (c0 == null) {
                        c0 = callRegistry.resolveContact(endpoint.jid, endpoint.phoneNumber)
                    }
                    SessionManager.applyContactInfo(
                        c0,
                        endpoint.firstName,
                        endpoint.lastName,
                        endpoint.displayName
                    )
                    c0
                }
                session.addParticipant(token, endpoint.phoneNumber, contact)
            }
            // A called display name takes precedence; the group display name is used only when
            // there is none.
            val calledName = call.called?.displayName
            if (calledName != null) {
                session.replacedBy = calledName
            } else {
                val groupName = call.group?.displayName
                if (groupName != null) {
                    session.referredBy = groupName
                }
            }
        }

        // The pair only bundles the session with isEnded; nothing is notified when no session
        // exists.
        val result = Pair(conversation, isEnded)
        val first: RoutineInfo? = result.first
        if (first != null) {
            // Marks this device as the local one when the call's auto-off-hook resource equals
            // this connection's resource string.
            if (!call.autoOffHookResource.isNullOrEmpty()) {
                val deviceID = connection?.configuration?.resource
                if (deviceID.toString() == call.autoOffHookResource) {
                    deviceState.isLocalDevice = true
                }
            }

            // With an oldCallId, a CallFieldSetter maps the old id to the new one, and the old
            // session is released as TRANSFERRED. Otherwise the id is mapped to itself.
            val transferredId = call.oldCallId
            if (transferredId != null) {
                telephonyMgr.executor.submit(
                    CallFieldSetter(telephonyMgr, transferredId, call.callId)
                )
                val from = callRegistry.findSessionByCallId(call.oldCallId)
                if (from != null) {
                    synchronized(lock) { state.onReleased(from, CallCause.TRANSFERRED) }
                }
            } else {
                telephonyMgr.executor.submit(
                    CallFieldSetter(
                        telephonyMgr,
                        call.callId,
                        call.callId
                    )
                )
            }

            // Only the first endpoint and the session's first line go to the state updater, on the
            // call manager's executor.
            if (call.endpoints.isNotEmpty()) {
                telephonyMgr.executor.submit(
                    CallStateUpdater(
                        telephonyMgr,
                        call.callId,
                        call.endpoints[0],
                        first.lines[0]
                    )
                )
            }

            // An ended call is removed from the registry by description and then released.
            // Otherwise the session state picks the callback, and any other state notifies
            // nothing.
            if (result.second!!) {
                callRegistry.removeSession(first.description)
                synchronized(lock) { state.onReleased(first, call.cause ?: CallCause.UNKNOWN) }
            } else if (CallState.RINGING_INCOMING == first.profile) {
                synchronized(lock) { state.onRingingIncoming(first) }
            } else if (CallState.RINGING_OUTGOING == first.profile) {
                synchronized(lock) { state.onRingingOutgoing(first, call.cause ?: CallCause.UNKNOWN) }
            } else if (CallState.ACTIVE == first.profile) {
                synchronized(lock) { state.onActive(first, call.cause ?: CallCause.UNKNOWN) }
            } else if (CallState.HELD == first.profile) {
                synchronized(lock) { state.onHeld(first) }
            }

            // The failure is reported after the state callbacks, and only when a session exists.
            call.failedCause?.let { notifyCallFailed(it) }
        }
    }

    fun shouldIgnoreDnd(): Boolean {
        // The stored "rainbow.ignore.voip.dnd" preference, false by default.
        return Infrastructure.InstanceHolder.getInstance().platformServices.configStore.storage
            .getBoolean("rainbow.ignore.voip.dnd", false)
    }

    /**
     * A null call is ignored. The request runs asynchronously, and its response is not inspected.
     */
    fun deflectCallTo(call: RoutineInfo?, destination: String?) {
        if (call == null) {
            return
        }
        Infrastructure.InstanceHolder.getInstance().services.launch {
            deflectCallToBody(call, destination)
        }
    }

    private suspend fun deflectCallToBody(call: RoutineInfo, destination: String?) {
        if (userMgr.profile.isBribeVikTelephony) {
            // A null destination throws inside the coroutine.
            RetrofitBuilder.groupService.deflectCall(call.getCallId(), DestinationRequest(destination!!))
        } else {
            RetrofitBuilder.profileService.deflectCall(
                call.getCallId(),
                DeflectRequest(destination!!)
            )
        }
    }

    /**
     * Asks the server to end the call, then hangs up the WebRTC call locally or, when there is
     * none, ends the native GSM call.
     */
    fun releaseCall(call: RoutineInfo) {
        endCall(call)
        val webRtcCall = call.getWebRtcCall()
        if (webRtcCall != null) {
            telephonyMgr.hangupCall(webRtcCall)
            return
        }
        telephonyService.endCall()
    }

    fun answerCall(call: RoutineInfo?) {
        val enabled = userMgr.profile.isBribeVikTelephony
        val callManager = telephonyMgr
        if (enabled) {
            // For BribeVik, other unconnected calls are released before answering. If the call is on this
            // device, any other call that still isn't connected is hung up after the answer.
            val target = call?.getWebRtcCall()
            releaseInactiveCalls(target)
            callManager.answerCall(target, false)
            if (deviceState.isLocalDevice) {
                for (webRtcCall in callManager.getCalls()) {
                    if (!webRtcCall.isConnected() && webRtcCall != target) {
                        callManager.hangupCall(webRtcCall)
                    }
                }
            }
            return
        }
        // Without BribeVik, a WebRTC-backed session is answered through the call manager, and
        // anything else answers the native ringing call.
        if (call?.getWebRtcCall() != null) {
            callManager.answerCall(call.getWebRtcCall(), false)
            return
        }
        telephonyService.answerRingingCall()
    }

    /**
     * Active or pending sessions are hung up locally through WebRTC. Any other session is deleted
     * on the profile's back end asynchronously, and the response is ignored.
     */
    fun endCall(call: RoutineInfo?) {
        if (call == null) {
            return
        }
        if (call.equals(activeCall) || call.equals(pendingCall)) {
            telephonyMgr.hangupCall(call.getWebRtcCall())
            return
        }

        Infrastructure.InstanceHolder.getInstance().services.launch {
            endCallBody(call)
        }
    }

    private suspend fun endCallBody(call: RoutineInfo) {
        if (userMgr.profile.isBribeVikTelephony) {
            RetrofitBuilder.groupService.deleteCall(call.getCallId())
        } else {
            RetrofitBuilder.profileService.deleteCall(call.getCallId())
        }
    }

    /**
     * Releases, rather than hangs up, every WebRTC call that is not connected, keeping the one
     * passed as except.
     */
    fun releaseInactiveCalls(except: WebRtcCall? = null) {
        val callManager = telephonyMgr
        for (webRtcCall in callManager.getCalls()) {
            if (!webRtcCall.isConnected() && webRtcCall != except) {
                callManager.releaseCall(webRtcCall)
            }
        }
    }

    /**
     * Defers a DelayedUnlockTask by 500 ms and remembers it so onPhoneIdle can cancel it. For
     * example, a ring followed by idle 200 ms later never runs the task.
     */
    fun onPhoneRinging(z: Boolean) {
        synchronized(lock) {
            LogUtil.debug(TAG, "phoneEvent=RINGING")

            val task = DelayedUnlockTask(this@PhoneStateMachine, z)
            pendingRingTasks.add(task)
            mainHandler.postDelayed(task, 500)
        }
    }

    /**
     * Same deferral as ringing, with a DelayedRemoveTask kept in the off-hook list.
     */
    fun onPhoneOffhook(z: Boolean) {
        synchronized(lock) {
            LogUtil.debug(TAG, "phoneEvent=OFFHOOK")

            val task =
                DelayedRemoveTask(this@PhoneStateMachine, z)
            pendingOffhookTasks.add(task)
            mainHandler.postDelayed(task, 500)
        }
    }

    /**
     * Cancels every deferred ring and off-hook task before telling the state, so idle wins over
     * events from the last 500 ms.
     */
    fun onPhoneIdle(z: Boolean) {
        synchronized(lock) {
            LogUtil.debug(TAG, "phoneEvent=IDLE")
            for (task in pendingRingTasks) {
                mainHandler.removeCallbacks(task)
            }
            pendingRingTasks.clear()

            for (task in pendingOffhookTasks) {
                mainHandler.removeCallbacks(task)
            }
            pendingOffhookTasks.clear()

            state.onNativeCallIdle(z)
        }
    }

    /**
     * Builds a default-id session from a WebRTC call. The participant key is the peer's hash code
     * as text, the same key refreshSession uses.
     */
    fun createSession(call: WebRtcCall): CallSession {
        val c1 = CallSession(CallSession.DEFAULT_ID)
        c1.setCallState(call.state)
        c1.cachedCall = call
        c1.addParticipant(call.peer.hashCode().toString(), call.userId, call.peer)
        return c1
    }

    /**
     * Reuses an existing session; participants are replaced, not merged.
     */
    fun refreshSession(call: WebRtcCall, session: CallSession) {
        session.setCallState(call.state)
        session.cachedCall = call
        session.participants.clear()
        session.addParticipant(call.peer.hashCode().toString(), call.userId, call.peer)
    }

    /**
     * Applies a forwarded supervision event for a supervised device resolved by its number.
     * Unknown devices and the user's own are ignored, and a "free" state drops all of that
     * device's sessions. Otherwise each ringingIn call is created or refreshed with a single
     * caller, and any other call state removes the matching session.
     */
    fun updateSupervision(extension: SupervisionForwardedExtension, from: Jid?) {
        val j1 = callRegistry
        val a1 = j1.contactRepository
        val d1 = j1.supervisedSessions
        val c1 = extension.pbxSupervision
        if (c1 != null) {
            val x1 = c1.device
            val b_ = a1.getContactFromPhoneNumber(x1)
            if (b_ == null) {
                LogUtil.warn("SessionManager", "Supervision event ignore: unknown device $x1")
            } else if (b_ == Infrastructure.InstanceHolder.getInstance().userMgr.profile) {
                LogUtil.warn("SessionManager", "Supervision event ignore: user device $x1")
            } else if ("free" == c1.state) {
                d1.remove(b_)
            } else {
                // The device's session list is created on first use and stored in the map.
                val list = d1.computeIfAbsent(b_) { ArrayList() }
                for (callExtension in c1.calls) {
                    val x2 = callExtension.state
                    val d2 = callExtension.id
                    val s = callExtension.callerId
                    if ("ringingIn" == x2) {
                        var session = SessionManager.findSessionIn(d2, list) as CallSession?
                        if (session == null) {
                            session = CallSession(d2)
                            list.add(session)
                        }
                        session.setCallState(CallState.RINGING_INCOMING)
                        session.participants.clear()
                        var b_2: Contact? = a1.getContactFromPhoneNumber(s)
                        if (b_2 == null) {
                            // Masked ("****"), anonymous or empty caller ids get an empty contact
                            // instead of a lookup.
                            b_2 =
                                if ("****" != s && "anonymous" != s && !s.isNullOrEmpty()) j1.resolveContact(null, s)
                                else Contact()
                        }
                        SessionManager.applyContactInfo(
                            b_2, callExtension.firstName, callExtension.lastName, callExtension.callerName
                        )
                        session.addParticipant(b_2.hashCode().toString(), s, b_2)
                        // The owner is the sender of the forwarded event; a missing sender throws.
                        session.owner = from!!.toString()
                        continue
                    }
                    // Any non-ringing state means the call left this device's ringing list.
                    val ended = SessionManager.findSessionIn(d2, list)
                    if (ended != null) {
                        list.remove(ended)
                    }
                    // The device entry is dropped once its last session is gone. This check runs
                    // only after a removal, never after a ringing update.
                    if (list.isEmpty()) {
                        d1.remove(b_)
                    }
                }
            }
        }
        // The store is updated and notified even when the event was ignored.
        sessionStore.supervisedSessions = d1
        sessionStore.notifyChanged()
    }

    fun makeEmergencyCall(number: String) {
        val uri = "tel:" + number
        LogUtil.info(TAG, "makeEmergencyCall $uri")
        // The DIAL action opens the dialer filled in with the number rather than placing the call.
        val intent = Intent("android.intent.action.DIAL", Uri.parse(uri)).addFlags(268435456)
        context.startActivity(intent)
    }

    /**
     * Shows a session of the machine (the display list of [sessionStore]).
     */
    fun showSession(session: RoutineInfo?) {
        sessionStore.updateSession(session)
    }

    /**
     * A native call is in progress that the server does not know.
     */
    fun isPrivateMode(): Boolean = !telephonyService.isCallIdle() && !hasConnectedCall()

    /**
     * True whenever the native phone is not idle, whether or not a WebRTC call is connected.
     */
    fun isInCellularCall(): Boolean = !telephonyService.isCallIdle()

    /**
     * Asks the server for the state of one call.
     */
    fun registerCall(callId: String?) = getTelephonicState(callId)

    /**
     * A WebRTC (media pillar) call was created: the current state hears of it by its state.
     */
    fun onCallCreated(second: Boolean) {
        synchronized(lock) {
            // A null session returns without notifying, and states other than the four handled
            // ones are ignored.
            val session = (if (second) pendingCall else activeCall) ?: return
            when (session.profile) {
                CallState.RINGING_INCOMING -> state.onRingingIncoming(session)
                CallState.RINGING_OUTGOING -> state.onRingingOutgoing(session, CallCause.UNKNOWN)
                CallState.ACTIVE -> state.onActive(session, CallCause.UNKNOWN)
                CallState.HELD -> state.onHeld(session)
                else -> {}
            }
        }
    }

    // Other names of the members above, as the states call them.

    val primarySession: CallSession? get() = activeCall

    val secondarySession: CallSession? get() = pendingCall

    val telephony: CallManager get() = callManager

    /**
     * Alias of showSession under the name the states use.
     */
    fun get2DCall(call: RoutineInfo?) = showSession(call)

    /**
     * Alias of notifyMakeCallFailed, so the cause is likewise not passed on.
     */
    fun notifyCallEnded(cause: CallCause) = notifyMakeCallFailed(cause)

    /**
     * Delegates to transferCoroutine; suspends until it finishes.
     */
    suspend fun transfer(from: RoutineInfo, to: RoutineInfo) = transferCoroutine(from, to)

    /** Holds a PBX call through the telephony REST API (HoldCallCoroutine). */
    suspend fun holdCall(call: CallSession) = holdCallCoroutine(call)

    /** Places a PBX call to [phoneNumber] while [currentCall] is connected (MakeCallInConnectedCoroutine). */
    suspend fun makeCallInConnected(currentCall: RoutineInfo?, phoneNumber: String, subject: String) =
        makeCallInConnectedCoroutine(currentCall, phoneNumber, subject)

    companion object {
        private const val TAG = "PhoneStateMachine"
    }
}

/** The user's contact (UserMgr.user). */
private val UserMgr.profile: Contact get() = user

private val Contact.isBribeVikTelephony: Boolean get() = isBribeVikUser

/**
 * The WebRTC call of a session is read from its status property.
 */
private fun RoutineInfo.getWebRtcCall(): WebRtcCall? = status

/**
 * The call id sent in the REST requests is read from iconUrl.
 */
private fun RoutineInfo.getCallId(): String = iconUrl

/**
 * Reads the session state from its profile property, the same property handleCallEvent and
 * onCallCreated test.
 */
private fun RoutineInfo.getCallState(): CallState? = profile
