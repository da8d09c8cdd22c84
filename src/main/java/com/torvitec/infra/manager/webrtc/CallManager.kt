/*
 * Runs WebRTC calls over an XMPP session. onUpdate attaches handlers for Jingle IQs and
 * call-initiation messages, and these turn into CallSession entries in calls and PeerSession
 * entries in peerSessions. Every call operation is queued as a task on the single-thread executor,
 * so the tasks run one at a time in the order they were submitted. A connection must be set by
 * onUpdate before stanzas can go out, and IQs waiting in pendingIqs are sent when the session
 * authenticates. The factory and the local audio track are built on the first call and shared by
 * every later peer connection.
 */
package com.torvitec.infra.manager.webrtc

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.util.Pair
import app.capabilities.Capabilities
import app.manager.CallbackListener
import app.manager.WebRtcSettings
import app.manager.XmppContactMgr
import app.rtc.stats.CallListener
import app.rtc.stats.CallSession
import app.rtc.stats.PeerSession
import app.rtc.stats.PeerSession.CallMediaType
import app.session.CallState
import app.telephony.AudioFocusHandler
import app.telephony.AudioRouteCheckTask
import app.telephony.ConferenceCallTask
import app.telephony.RemoveParticipantTask
import app.telephony.CallStanzaListener
import app.telephony.ContactFromJidCall
import app.telephony.HangupCallTask
import app.telephony.HoldCallTask
import app.telephony.IncomingCallWaiter
import app.telephony.IqSendTask
import app.telephony.JingleIqRequestHandler
import app.telephony.JingleSdpObserver
import app.telephony.PendingCallTask
import app.telephony.ProposeMessageTask
import app.telephony.RejectCallTask
import app.telephony.SignalingTask
import app.telephony.TakeCallTask
import app.telephony.TerminateCallTask
import app.xmpp.WebSocketConnection
import com.torvitec.infra.xmpp.packetextension.initiation.AcceptPacketExtension
import com.torvitec.infra.xmpp.packetextension.initiation.CallIdPacketExtension
import com.torvitec.infra.xmpp.packetextension.initiation.CallerNumberPacketExtension
import com.torvitec.infra.xmpp.packetextension.initiation.ConferencePacketExtension
import com.torvitec.infra.xmpp.packetextension.initiation.DisplayNamePacketExtension
import com.torvitec.infra.xmpp.packetextension.initiation.InitiationPacketExtensionProvider
import com.torvitec.infra.xmpp.packetextension.initiation.MediaPillarPacketExtension
import com.torvitec.infra.xmpp.packetextension.initiation.ProceedPacketExtension
import com.torvitec.infra.xmpp.packetextension.initiation.ProposePacketExtension
import com.torvitec.infra.xmpp.packetextension.initiation.RejectPacketExtension
import com.torvitec.infra.xmpp.packetextension.initiation.RetractPacketExtension
import com.torvitec.infra.xmpp.packetextension.initiation.SubjectPacketExtension
import com.torvitec.infra.xmpp.packetextension.initiation.UnifiedPlanPacketExtension
import com.torvitec.infra.xmpp.packetextension.jingle.CandidatePacketExtension
import com.torvitec.infra.xmpp.packetextension.jingle.CandidateType
import com.torvitec.infra.xmpp.packetextension.jingle.IceUdpTransportPacketExtension
import com.torvitec.infra.xmpp.packetextension.jingle.JingleAction
import com.torvitec.infra.xmpp.packetextension.jingle.JingleIQ
import com.torvitec.infra.xmpp.packetextension.jingle.JingleIQProvider
import com.torvitec.infra.xmpp.packetextension.jingle.JingleUtils
import com.torvitec.infra.xmpp.packetextension.jingle.Reason
import com.torvitec.infra.xmpp.packetextension.jingle.ReasonPacketExtension
import com.torvitec.infra.xmpp.packetextension.jingle.ReferSessionInfoPacketExtension
import com.torvitec.infra.xmpp.packetextension.jingle.SessionInfoPacketExtension
import com.torvitec.infra.xmpp.packetextension.jingle.SessionInfoType
import com.torvitec.infra.xmpp.packetextension.supervision.SupervisionExtension
import contact.Contact
import contact.Contact2
import contact.ContactCacheMgr
import infrastructure.Infrastructure
import infrastructure.SocketManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import lifecycle.ShutdownAware
import logging.Logger
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.AndFilter
import org.jivesoftware.smack.filter.OrFilter
import org.jivesoftware.smack.filter.StanzaExtensionFilter
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.iqrequest.IQRequestHandler
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.MessageBuilder
import org.jivesoftware.smack.packet.StanzaBuilder
import org.jivesoftware.smack.packet.id.StandardStanzaIdSource
import org.jivesoftware.smack.provider.ProviderManager
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.MediaSource
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpTransceiver
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The WebRTC call manager (also known as TelephonyMgr): holds the calls ([CallSession]) and their
 * peer connections ([PeerSession]), takes the Jingle IQs and Jingle Message Initiation messages of
 * the XMPP session, and runs the call operations on its single [executor] (the app/telephony tasks).
 */
class CallManager(
    @JvmField val context: Context,
    @JvmField val xmppContactMgr: XmppContactMgr,
    @JvmField val contactCacheMgr: ContactCacheMgr,
    @JvmField val capabilities: Capabilities,
) : CallbackListener, ShutdownAware {

    /**
     * Being single-threaded, it runs the telephony tasks one after another, in the order they were
     * submitted.
     */
    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Runs on the main thread; AudioRouteCheckTask and the audio focus callbacks are posted to it.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField var webRtcSettings = WebRtcSettings()
    /**
     * Copied into each new RTCConfiguration, so a change reaches only peer connections created
     * afterwards.
     */
    @JvmField val iceServers = CopyOnWriteArrayList<PeerConnection.IceServer>()
    /**
     * Null until onUpdate and again after onClose.
     */
    @JvmField var xmppConnection: WebSocketConnection? = null

    @JvmField val listeners = CopyOnWriteArrayList<CallListener>()
    /**
     * Copy-on-write lists let tasks and listeners iterate while other threads add or remove
     * entries; getCalls and activeCalls hand out snapshots instead of the live list.
     */
    @JvmField val calls = CopyOnWriteArrayList<CallSession>()
    @JvmField val peerSessions = CopyOnWriteArrayList<PeerSession>()
    /**
     * IQs waiting for an authenticated session; connectionListener empties it on authentication.
     */
    @JvmField val pendingIqs = CopyOnWriteArrayList<JingleIQ>()
    /** The same queue as [pendingIqs] (the name the tasks use). */
    @JvmField val pendingCalls: CopyOnWriteArrayList<JingleIQ> = pendingIqs
    @JvmField val pendingProposals = HashMap<String, Pair<String, ProposePacketExtension>>()
    /**
     * Sids that a proceed, accept, reject, retract or answer has settled; onProposeReceived
     * ignores a propose whose sid is listed here.
     */
    @JvmField val handledSids = ArrayList<String>()
    /**
     * Set by onRejectReceived to the call the peer declined, just before that call ends.
     */
    @JvmField var failedCall: CallSession? = null
    @JvmField var sharingCall: CallSession? = null

    /**
     * The shared media objects below are created lazily by initCall on the first call and reused
     * by all later calls.
     */
    @JvmField var peerConnectionFactory: PeerConnectionFactory? = null
    @JvmField var eglBase: EglBase? = null
    @JvmField var videoCapturer: VideoCapturer? = null
    @JvmField var videoSource: VideoSource? = null
    @JvmField var videoTrack: VideoTrack? = null
    @JvmField var surfaceTextureHelper: SurfaceTextureHelper? = null
    @JvmField var mediaSource: MediaSource? = null
    /**
     * The single local audio track, added to every main peer connection; enabling or disabling it
     * acts on all calls at once.
     */
    @JvmField var audioTrack: AudioTrack? = null
    @JvmField val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Kept so that setAudioState can abandon the previous request before making a new one.
     */
    @JvmField var audioFocusRequest: AudioFocusRequest? = null

    /**
     * One instance, so that onClose removes exactly the listener that onUpdate added.
     */
    private val stanzaListener = CallStanzaListener(this)

    /**
     * Replays the proposals received by push once the session is authenticated, and sends the IQs
     * queued while it was not.
     */
    @JvmField
    val connectionListener: ConnectionListener = object : ConnectionListener {
        // Runs on every authentication, resumed or not. PendingCallTask (argument 0) is submitted
        // first, so on the single-thread executor it runs before the IQ sends queued next.
        override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
            executor.submit(PendingCallTask(this@CallManager, 0))
            // A snapshot is taken before clearing, so the loop walks a fixed list while the shared
            // queue is emptied.
            val queued = ArrayList(pendingIqs)
            pendingIqs.clear()
            queued.forEach { sendIq(it) }
        }
    }

    /**
     * Providers are registered here and again in onUpdate; ProviderManager is global, so
     * registering again replaces the same parsers.
     */
    init {
        registerProviders()
        // Given as a lambda, so the full-log setting is read each time JingleUtils asks, not once
        // at construction.
        JingleUtils.fullLogEnabled = { Infrastructure.InstanceHolder.getInstance().platformServices.configStore.isFullLogEnabled() }
        CallConnectionService.registerPhoneAccounts(context)
    }

    // ----- connection

    override fun onUpdate(connection: WebSocketConnection) {
        // Called with each new connection; it stores the connection, then attaches the IQ handler,
        // the stanza listener and the connection listener to it.
        xmppConnection = connection
        registerProviders()
        // Handles incoming Jingle IQs of type set in async mode, so handling does not run on the
        // connection's reader thread.
        connection.registerIQRequestHandler(JingleIqRequestHandler(this, IQ.Type.set, IQRequestHandler.Mode.async))
        // Only message stanzas carrying one of these extensions reach stanzaListener: call
        // initiation (propose and its replies share one namespace), P2P recording, session info,
        // and the two supervision namespaces.
        connection.addAsyncStanzaListener(
            stanzaListener,
            AndFilter(
                StanzaTypeFilter.MESSAGE,
                OrFilter(
                    StanzaExtensionFilter(ProposePacketExtension.NAMESPACE),
                    StanzaExtensionFilter("jabber:iq:recordingP2P"),
                    StanzaExtensionFilter(SessionInfoPacketExtension.NAMESPACE),
                    StanzaExtensionFilter("urn:xmpp:supervision:0"),
                    StanzaExtensionFilter("urn:xmpp:client:supervision:1"),
                ),
            ),
        )
        connection.addConnectionListener(connectionListener)
        // Runs in a coroutine on the services scope, so onUpdate returns before the settings calls
        // finish.
        Infrastructure.InstanceHolder.getInstance().services.launch { refreshSettings() }
    }

    /**
     * Detaches everything onUpdate attached; afterwards sendMessage only logs.
     */
    override fun onClose() {
        xmppConnection?.let {
            it.removeAsyncStanzaListener(stanzaListener)
            it.removeConnectionListener(connectionListener)
            it.unregisterIQRequestHandler("jingle", JingleIQ.NAMESPACE, IQ.Type.set)
        }
        xmppConnection = null
    }

    /**
     * releaseCall only queues TerminateCallTask, so the connection can be detached here before
     * that teardown runs.
     */
    override fun shutdown() {
        releaseCall()
        onClose()
    }

    /**
     * Maps each XML element name and namespace to the parser that builds its typed extension,
     * which the stanza listener and the IQ handler rely on.
     */
    private fun registerProviders() {
        ProviderManager.addIQProvider(JingleIQ.ELEMENT, JingleIQ.NAMESPACE, JingleIQProvider())
        val ns = ProposePacketExtension.NAMESPACE
        ProviderManager.addExtensionProvider("propose", ns, InitiationPacketExtensionProvider(ProposePacketExtension::class.java))
        ProviderManager.addExtensionProvider("accept", ns, InitiationPacketExtensionProvider(AcceptPacketExtension::class.java))
        ProviderManager.addExtensionProvider("proceed", ns, InitiationPacketExtensionProvider(ProceedPacketExtension::class.java))
        ProviderManager.addExtensionProvider("reject", ns, InitiationPacketExtensionProvider(RejectPacketExtension::class.java))
        ProviderManager.addExtensionProvider("retract", ns, InitiationPacketExtensionProvider(RetractPacketExtension::class.java))
        ProviderManager.addExtensionProvider("mediapillar", MediaPillarPacketExtension.NAMESPACE, InitiationPacketExtensionProvider(MediaPillarPacketExtension::class.java))
        ProviderManager.addExtensionProvider("conference", ConferencePacketExtension.NAMESPACE, InitiationPacketExtensionProvider(ConferencePacketExtension::class.java))
        ProviderManager.addExtensionProvider("unifiedplan", UnifiedPlanPacketExtension.NAMESPACE, InitiationPacketExtensionProvider(UnifiedPlanPacketExtension::class.java))
        ProviderManager.addExtensionProvider("subject", SubjectPacketExtension.NAMESPACE, InitiationPacketExtensionProvider(SubjectPacketExtension::class.java))
        // The refer session-info element is keyed by the string form of SessionInfoType.refer.
        ProviderManager.addExtensionProvider(SessionInfoType.refer.toString(), SessionInfoPacketExtension.NAMESPACE, ReferSessionInfoPacketExtension.Provider())
    }

    /**
     * Fetches the WebRTC settings and ICE servers of the user.
     */
    suspend fun refreshSettings() {
        // Any exception from either call is logged and does not reach the launching coroutine; if
        // the first call throws, the second is skipped.
        try {
            app.telephony.InitializeWebRTCSettingsCall(this)()
            // The second fetch runs only when the user's isBribeVikUser flag is set.
            if (Infrastructure.InstanceHolder.getInstance().userMgr.user.isBribeVikUser) app.telephony.RefreshBribeVikSettingsCall(this)()
        } catch (e: Exception) {
            Logger.warn(TAG, "Impossible to refresh the WebRTC settings: $e")
        }
    }

    // ----- lookups

    fun findCall(sid: String?): CallSession? = calls.firstOrNull { it.sid == sid }

    /**
     * A null argument matches the first call whose telCallId is null, just as findCall(null)
     * matches a call with a null sid.
     */
    fun findCallByTelId(telCallId: String?): CallSession? = calls.firstOrNull { it.telCallId == telCallId }

    /**
     * The conference id is compared with callType; a null id returns null rather than matching a
     * call that has no type.
     */
    fun findConferenceCall(conferenceId: String?): CallSession? =
        if (conferenceId == null) null else calls.firstOrNull { it.callType == conferenceId }

    /**
     * findCallById, findWebRtcCall and getCallSessions are plain aliases of findCall,
     * findCallByTelId and getCalls.
     */
    fun findCallById(id: String?): CallSession? = findCall(id)

    fun findWebRtcCall(telCallId: String?): CallSession? = findCallByTelId(telCallId)

    fun getCallSessions(): ArrayList<CallSession> = getCalls()

    fun getPeerSession(sid: String?): PeerSession? = peerSessions.firstOrNull { it.sessionId == sid }

    /**
     * The main session is the first one of type AUDIO_VIDEO_SHARING, searched across all calls.
     */
    fun getMainPeerSession(): PeerSession? = peerSessions.firstOrNull { it.mediaType == CallMediaType.AUDIO_VIDEO_SHARING }

    fun getSecondPeerSession(): PeerSession? = peerSessions.firstOrNull { it.mediaType == CallMediaType.SECOND_AUDIO }

    /**
     * Returns a new list each time, so callers can change it without touching calls.
     */
    fun getCalls(): ArrayList<CallSession> = ArrayList(calls)

    /**
     * The calls that are not ended.
     */
    val activeCalls: ArrayList<CallSession>
        get() = ArrayList(calls.filter { !it.isEnded() })

    /**
     * The contact of [jid], resolved from the directory when the cache does not know it.
     */
    fun getContact(jid: String?): Contact2 {
        // A cached contact is returned at once; otherwise a contact holding only the jid is built
        // for ContactFromJidCall.
        contactCacheMgr.getContactFromJid(jid)?.let { return it }
        val contact = Contact()
        contact.jid = jid
        // runBlocking holds the calling thread until the directory call returns.
        runBlocking { ContactFromJidCall(this@CallManager, kotlin.jvm.internal.Ref.ObjectRef<Contact>().also { it.element = contact })() }
        // The cache is read again after the lookup; if it still lacks the jid, the contact built
        // above is returned, so the result is never null.
        return contactCacheMgr.getContactFromJid(jid) ?: contact
    }

    // ----- listeners

    fun addCallListener(listener: CallListener) {
        // addIfAbsent keeps a listener from being registered, and then notified, twice.
        listeners.addIfAbsent(listener)
    }

    fun removeCallListener(listener: CallListener) {
        listeners.remove(listener)
    }

    /**
     * Each listener hears onCallAdded and then onCallUpdate before the next listener is called.
     */
    fun notifyCallAdded(call: CallSession) {
        listeners.forEach {
            it.onCallAdded(call)
            it.onCallUpdate(call)
        }
    }

    fun notifyCallChanged(call: CallSession) {
        listeners.forEach { it.onCallUpdate(call) }
    }

    /**
     * onCallIdle follows onCallsChanged only when calls is empty; a call that is ended but still
     * listed keeps it from firing.
     */
    fun notifyStateChanged() {
        listeners.forEach {
            it.onCallsChanged()
            if (calls.isEmpty()) it.onCallIdle()
        }
    }

    fun refresh() = notifyStateChanged()

    // ----- call actions

    /**
     * Places a WebRTC call to [contact]: a Jingle Message Initiation proposal goes out and the
     * session starts when the peer proceeds.
     */
    fun makeCall(contact: Contact2): CallSession {
        // A fresh sid names the call and, later, its Jingle session; the call is set to ringing
        // outgoing before any stanza leaves.
        val call = CallSession(JingleIQ.generateSid(), contact)
        call.outgoing = true
        call.setState(CallState.RINGING_OUTGOING)
        call.setOrigin(contact.jid)
        // Local audio is prepared unmuted before the call is listed.
        initCall(call, false, false)
        // The call is in calls before prepareCall notifies the listeners, so a listener that looks
        // it up finds it. startCall then queues its signalling behind IncomingCallWaiter.
        calls.add(call)
        prepareCall(call)
        startCall(call, contact.jid)
        return call
    }

    /**
     * Creates the peer connection factory and the local audio of a first call.
     */
    fun initCall(call: CallSession, withVideo: Boolean, muted: Boolean) {
        // PeerConnectionFactory.initialize runs only before the first factory is built; later
        // calls reuse that factory.
        if (peerConnectionFactory == null) {
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions())
            peerConnectionFactory = PeerConnectionFactory.builder().createPeerConnectionFactory()
        }
        if (eglBase == null) eglBase = EglBase.create()
        // One audio source and one track, "audio0", are created for the first call only.
        if (audioTrack == null) {
            val source: AudioSource = peerConnectionFactory!!.createAudioSource(MediaConstraints())
            mediaSource = source
            audioTrack = peerConnectionFactory!!.createAudioTrack("audio0", source)
        }
        // muted acts on the shared track, so it mutes or unmutes every call that uses it.
        audioTrack?.setEnabled(!muted)
        call.audioTrack = audioTrack
    }

    /**
     * Hands a new call to Android Telecom and tells the listeners.
     */
    fun prepareCall(call: CallSession) {
        // The listeners hear of the call first; IncomingCallWaiter then queues behind any task
        // already on the executor.
        notifyCallAdded(call)
        executor.submit(IncomingCallWaiter(this, call))
    }

    /**
     * Starts the signalling of an outgoing call: a conference call offers a session to [target]
     * directly, a call to a user proposes it first.
     */
    fun startCall(call: CallSession, target: String?) {
        // A call with no callType goes through a proposal. Any callType sends session-initiate to
        // target at once, and target also becomes the call's origin.
        if (call.callType == null) {
            executor.submit(ProposeMessageTask(this, call, call.peer))
        } else {
            call.setOrigin(target)
            offerSession(call, target, CallMediaType.AUDIO_VIDEO_SHARING)
        }
    }

    /**
     * Prepares the local media of an answered call; the session-initiate of the peer follows.
     */
    fun startMedia(call: CallSession, withVideo: Boolean, muted: Boolean) {
        // Sets up only the local audio, through initCall.
        initCall(call, withVideo, muted)
    }

    /**
     * This and the following actions only queue their task and return at once; a null call is
     * passed to the task as it is.
     */
    fun answerCall(call: CallSession?, withVideo: Boolean) {
        executor.submit(TakeCallTask(call, this, withVideo))
    }

    fun rejectCall(call: CallSession?, forceDecline: Boolean) {
        executor.submit(RejectCallTask(call, this, forceDecline))
    }

    fun holdCall(call: CallSession?) {
        executor.submit(HoldCallTask(this, call))
    }

    fun hangupCall(call: CallSession?) {
        executor.submit(HangupCallTask(this, call))
    }

    /**
     * Hangs up the first listed call; when there are no calls, HangupCallTask gets null.
     */
    fun hangUp() = hangupCall(calls.firstOrNull())

    /** Joins the conference [conferenceId] through its media server [target] (ConferenceCallTask). */
    fun makeConferenceCall(conferenceId: String, target: String) {
        executor.submit(ConferenceCallTask(this, conferenceId, target))
    }

    /** Ends the remote stream [streamId] of a conference: sharing, active speaker or distant video (RemoveParticipantTask). */
    fun removeParticipant(streamId: String?, sharing: Boolean, activeSpeaker: Boolean, leaveStage: Boolean) {
        executor.submit(RemoveParticipantTask(sharing, this, streamId, activeSpeaker, leaveStage))
    }

    /** Puts the audio of [call] on the loudspeaker unless a headset or Bluetooth takes it (AudioRouteCheckTask). */
    fun checkAudioRoute(call: CallSession) {
        // Posted to the main thread rather than queued on the executor.
        handler.post(AudioRouteCheckTask(this, call))
    }

    fun hangUpPeerSession(peerSession: PeerSession?) {
        // A null session does nothing.
        if (peerSession == null) return
        // The terminate IQ is only queued, so the local connection is disposed before the IQ is
        // sent.
        sendTerminate(peerSession.remoteJid, peerSession.sessionId, Reason.SUCCESS)
        removePeerSession(peerSession)
    }

    /**
     * Ends a call locally: the last call releases everything.
     */
    fun endCall(call: CallSession) {
        // With two or more calls, only this call is removed, at once. With one call or none,
        // TerminateCallTask is queued to tear down everything. For example, with calls.size == 1
        // the path is releaseCall().
        if (calls.size > 1) removeCallSession(call) else releaseCall()
    }

    fun releaseCall(call: CallSession) = endCall(call)

    /**
     * Tears every call down (TerminateCallTask).
     */
    fun releaseCall() {
        executor.submit(TerminateCallTask(this))
    }

    /**
     * Marks a call ended and tells the listeners; the call stays in [calls] until removed.
     */
    fun releaseCallSession(call: CallSession) {
        // The call is marked ended before the listeners run, so they and activeCalls already see
        // it as ended.
        call.ended = true
        call.setState(CallState.RELEASING)
        listeners.forEach { it.onCallRemoved(call) }
        notifyStateChanged()
    }

    /**
     * Removes one call with its peer sessions and its Telecom connection.
     */
    fun removeCallSession(call: CallSession) {
        // filter returns a new list, so removing from peerSessions inside the loop leaves the
        // iteration intact; timers are cancelled before each connection is disposed.
        peerSessions.filter { it.callSession == call }.forEach {
            it.delegate.stopHangupTimers()
            it.delegate.statsTimer?.cancel()
            it.peerConnection.dispose()
            peerSessions.remove(it)
        }
        // mediaStats is reported disconnected with cause LOCAL, destroyed, then cleared so it
        // cannot be destroyed twice.
        call.mediaStats?.let {
            it.setDisconnected(android.telecom.DisconnectCause(android.telecom.DisconnectCause.LOCAL))
            it.destroy()
        }
        call.mediaStats = null
        // The call leaves calls before releaseCallSession runs, so notifyStateChanged can find the
        // list empty and report idle.
        calls.remove(call)
        releaseCallSession(call)
    }

    /**
     * Closes one peer connection; the audio session of a call takes the call with it.
     */
    fun removePeerSession(peerSession: PeerSession) {
        peerSession.delegate.stopHangupTimers()
        peerSession.delegate.statsTimer?.cancel()
        peerSession.peerConnection.dispose()
        peerSessions.remove(peerSession)
        // Closing a main or second audio session ends its whole call through removeCallSession,
        // which then finds no entry for this session since it is already gone. Closing any other
        // kind, such as a sharing session, only updates the call.
        if (peerSession.mediaType == CallMediaType.AUDIO_VIDEO_SHARING || peerSession.mediaType == CallMediaType.SECOND_AUDIO) {
            removeCallSession(peerSession.callSession)
        } else {
            notifyCallChanged(peerSession.callSession)
        }
    }

    fun closeSecondSession(call: CallSession) {
        // The second session is the first SECOND_AUDIO one of any call, and closing it also
        // removes the call it belongs to. The call passed in is removed only when no such session
        // exists, since removePeerSession returns Unit rather than null.
        getSecondPeerSession()?.let { removePeerSession(it) } ?: removeCallSession(call)
    }

    fun stopLocalSharing(call: CallSession) {
        // Every LOCAL_SHARING session, of any call, is terminated and closed; that type is neither
        // audio type, so removePeerSession only updates its call.
        peerSessions.filter { it.mediaType == CallMediaType.LOCAL_SHARING }.forEach {
            sendTerminate(it.remoteJid, it.sessionId, Reason.SUCCESS)
            removePeerSession(it)
        }
        sharingCall = null
        notifyCallChanged(call)
    }

    fun stopReconnection(call: CallSession) {
        // The reconnecting flag is cleared even when no peer session matches the call's sid.
        getPeerSession(call.sid)?.delegate?.stopHangupTimers()
        call.reconnecting = false
    }

    fun disconnectXmpp() {
        SocketManager.instance.closeSocketIfInBackground()
    }

    // ----- media

    /**
     * Requests the audio focus for a call; [usage] is an AudioAttributes usage (voice communication
     * for a call in progress, ringtone for a ringing one).
     */
    fun setAudioState(usage: Int) {
        val attributes = AudioAttributes.Builder().setUsage(usage).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
        // The previous request is abandoned first, so this manager holds at most one focus
        // request.
        audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        // Transient gain asks for focus for a limited time; focus changes reach AudioFocusHandler
        // on the main thread through handler.
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(attributes)
            .setOnAudioFocusChangeListener(AudioFocusHandler(this), handler)
            .build()
        // The request is stored even when it is denied, so the next call still abandons it.
        audioFocusRequest = request
        // A denial is only logged; the call goes on without focus.
        if (audioManager.requestAudioFocus(request) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.warn(TAG, "AudioManager.AUDIOFOCUS REQUEST DENIED")
        }
    }

    /**
     * Enables or disables the local tracks of a call: [held] turns them off, [audio] and [video]
     * say which kinds are concerned.
     */
    fun updateStreams(held: Boolean, audio: Boolean, video: Boolean, call: CallSession) {
        // Nothing changes when no peer session has the call's sid.
        val pc = getPeerSession(call.sid)?.peerConnection ?: return
        pc.senders.forEach { sender ->
            val track = sender.track() ?: return@forEach
            // For example, held true, audio false and video true disables only the video tracks,
            // as suspendVideo does. held false turns the chosen kinds back on, unless the call has
            // ended.
            if ((audio && track is AudioTrack) || (video && track is VideoTrack)) {
                track.setEnabled(!held && !call.isEnded())
            }
        }
    }

    fun suspendVideo(call: CallSession) {
        updateStreams(true, false, true, call)
    }

    /**
     * Losing audio focus puts the call on hold.
     */
    fun onAudioFocusLost(call: CallSession) {
        holdCall(call)
    }

    // ----- peer connections

    fun createPeerConnection(call: CallSession, observer: PeerConnection.Observer): PeerConnection? {
        // initCall runs first so that the factory and the shared audio track exist; the track is
        // then added under stream id "stream".
        initCall(call, call.videoEnabled, false)
        // The ICE servers are copied, fixing them for this connection; null comes back when the
        // factory yields no connection.
        val pc = peerConnectionFactory?.createPeerConnection(PeerConnection.RTCConfiguration(ArrayList(iceServers)), observer) ?: return null
        audioTrack?.let { pc.addTrack(it, listOf("stream")) }
        return pc
    }

    fun createSharingPeerConnection(send: Boolean, observer: PeerConnection.Observer): PeerConnection? {
        // There is no initCall here, so this returns null until some call has built the factory.
        // The connection gets one video transceiver: send-only when sharing out, receive-only when
        // watching.
        val pc = peerConnectionFactory?.createPeerConnection(PeerConnection.RTCConfiguration(ArrayList(iceServers)), observer) ?: return null
        val direction = if (send) RtpTransceiver.RtpTransceiverDirection.SEND_ONLY else RtpTransceiver.RtpTransceiverDirection.RECV_ONLY
        pc.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, RtpTransceiver.RtpTransceiverInit(direction))
        return pc
    }

    /**
     * Creates the peer session of an outgoing call and offers it (session-initiate) to [target].
     */
    private fun offerSession(call: CallSession, target: String?, type: CallMediaType) {
        // The peer session takes the call's sid as its session id, which is how
        // getPeerSession(call.sid) finds it later; a null target reaches the observer as an empty
        // string.
        val observer = SessionPeerObserver(this, call, target ?: "", call.sid, type, context, webRtcSettings, capabilities)
        val pc = createPeerConnection(call, observer) ?: return
        val peerSession = PeerSession(call, pc, type, target, call.sid, observer)
        peerSessions.add(peerSession)
        // The offer asks for no ICE restart and does receive audio; JingleSdpObserver is given the
        // session-initiate action for it.
        pc.createOffer(JingleSdpObserver(this, peerSession, JingleAction.SESSION_INITIATE, executor), createOfferConstraints(call, false, true))
    }

    fun renegotiateSession(call: CallSession, receiveAudio: Boolean) {
        // The new offer carries content-modify; with receiveAudio false the offer does not ask to
        // receive audio, as on hold.
        val peerSession = getPeerSession(call.sid) ?: return
        peerSession.peerConnection.createOffer(
            JingleSdpObserver(this, peerSession, JingleAction.CONTENT_MODIFY, executor),
            createOfferConstraints(call, false, receiveAudio),
        )
    }

    // ----- signalling

    fun sendIq(iq: JingleIQ) {
        // Every IQ is sent from the executor, so it leaves after the tasks already queued.
        executor.submit(IqSendTask(this, iq))
    }

    fun sendMessage(message: Message) {
        try {
            // With no connection the message is logged and dropped; a send exception is logged and
            // not rethrown.
            xmppConnection?.sendStanza(message) ?: Logger.warn(TAG, "No XMPP connection to send $message")
        } catch (e: Exception) {
            Logger.error(TAG, "Impossible to send message: ", e)
        }
    }

    fun sendTerminate(to: String?, sid: String?, reason: Reason) {
        // Builds a set IQ carrying session-terminate, the sid and the reason; a null to leaves the
        // IQ with no addressee.
        val iq = JingleIQ()
        iq.type = IQ.Type.set
        iq.to = to?.let { JidCreate.from(it) }
        iq.action = JingleAction.SESSION_TERMINATE
        iq.sid = sid
        iq.reason = ReasonPacketExtension(reason, null)
        sendIq(iq)
    }

    /**
     * Declines a proposed call (XEP-0353 reject) towards [to].
     */
    fun sendDecline(sid: String?, to: String?, forceDecline: Boolean) {
        val reject = RejectPacketExtension()
        // The id attribute names the proposal being rejected; the message itself gets a fresh
        // stanza id.
        reject.setAttribute(sid, "id")
        val builder = StanzaBuilder.buildMessage(StandardStanzaIdSource.DEFAULT.newStanzaId)
        builder.to(to?.let { JidCreate.from(it) })
        builder.addExtension(reject)
        Logger.info(TAG, "Decline $sid towards $to (forced: $forceDecline)")
        sendMessage(builder.build())
    }

    fun addRemoteCandidates(jingle: JingleIQ, media: String) {
        // Remote candidates are applied by SignalingTask on the executor, with 0 as its last
        // argument.
        executor.submit(SignalingTask(this, jingle, media, 0))
    }

    /**
     * True when the IQ carries a candidate of a type that the WebRTC settings filter out.
     */
    fun isFilteredCandidate(jingle: JingleIQ): Boolean {
        val filtered = webRtcSettings.negotiation.iceFiltering
        // An empty filter list lets every candidate through.
        if (filtered.isEmpty()) return false
        return jingle.contents.any { content ->
            content.getFirstChildOfType(IceUdpTransportPacketExtension::class.java)?.candidates?.any { candidate: CandidatePacketExtension ->
                val type = candidate.getAttributeAsString("type")
                // A candidate counts when its type attribute equals a CandidateType name exactly
                // and that type is in the filter. One such candidate in any content is enough to
                // return true; a type that matches no name counts as allowed.
                CandidateType.entries.any { it.name == type && it in filtered }
            } ?: false
        }
    }

    // ----- incoming events

    /**
     * A proposed call (XEP-0353): the call rings and goes to Telecom.
     */
    fun onProposeReceived(from: String, bareJid: Jid?, propose: ProposePacketExtension) {
        // A propose without an id is dropped.
        val sid = propose.getAttribute("id") ?: return
        // A sid already settled, or already a listed call, is ignored, so a repeated propose does
        // not ring twice.
        if (handledSids.contains(sid) || findCall(sid) != null) {
            Logger.info(TAG, "Ignoring propose $sid, already handled")
            return
        }
        // The bare jid comes from bareJid when it is given, else from the text before the first
        // slash of from; for example, a@b/c gives a@b.
        val bare = bareJid?.toString() ?: from.substringBefore('/')
        // getContact can block this thread on a directory lookup when the contact is not cached.
        val call = CallSession(sid, getContact(bare))
        call.outgoing = false
        // The origin keeps the full jid, resource included.
        call.setOrigin(from)
        call.setState(CallState.RINGING_INCOMING)
        // Caller number, display name and telephony call id come from the media pillar extension
        // when it is present; each stays null if its child element is missing.
        propose.getFirstChildOfType(MediaPillarPacketExtension::class.java)?.let { mediaPillar ->
            call.userId = mediaPillar.getFirstChildOfType(CallerNumberPacketExtension::class.java)?.text
            call.displayName = mediaPillar.getFirstChildOfType(DisplayNamePacketExtension::class.java)?.text
            call.telCallId = mediaPillar.getFirstChildOfType(CallIdPacketExtension::class.java)?.text
        }
        // The sid is not added to handledSids here; while the call is listed, findCall(sid) is
        // what turns away a duplicate.
        calls.add(call)
        prepareCall(call)
    }

    /**
     * The peer proceeds with our proposal: the session is offered.
     */
    fun onProceedReceived(call: CallSession, from: String) {
        call.setOrigin(from)
        handledSids.add(call.sid)
        // The first session gets the main type. If a main session already exists, for any call,
        // the new one becomes a second audio session.
        offerSession(call, from, if (getMainPeerSession() == null) CallMediaType.AUDIO_VIDEO_SHARING else CallMediaType.SECOND_AUDIO)
    }

    /**
     * Another resource of the user accepted a proposed call: it stops ringing here.
     */
    fun onAcceptReceived(accept: AcceptPacketExtension, from: String) {
        val sid = accept.getAttribute("id") ?: return
        // The sid is marked handled even when no call matches, so a later propose with it is
        // ignored.
        handledSids.add(sid)
        val own = xmppConnection?.user?.toString()
        val call = findCall(sid) ?: return
        // The call stops ringing only when the accept came from a jid other than this connection's
        // own full jid and the call is still ringing incoming.
        if (from != own && call.state == CallState.RINGING_INCOMING) endCall(call)
    }

    fun handleAccept(accept: AcceptPacketExtension, from: String) = onAcceptReceived(accept, from)

    fun onRejectReceived(reject: RejectPacketExtension) {
        val sid = reject.getAttribute("id") ?: return
        handledSids.add(sid)
        findCall(sid)?.let {
            // failedCall records the rejected call before endCall removes it or tears everything
            // down.
            failedCall = it
            endCall(it)
        }
    }

    fun handleReject(reject: RejectPacketExtension) = onRejectReceived(reject)

    fun onRetractReceived(sid: String) {
        // Marks the sid handled, then ends the call the peer withdrew, if it is listed.
        handledSids.add(sid)
        findCall(sid)?.let { endCall(it) }
    }

    fun handleRetract(sid: String) = onRetractReceived(sid)

    fun onCallAnswered(sid: String) {
        // Only marks the sid handled; the call itself is left as it is.
        handledSids.add(sid)
    }

    fun onCallAccepted(call: CallSession) {
        notifyCallChanged(call)
    }

    fun onCallConnected(call: CallSession) {
        // Hands a snapshot of all calls to the connection service.
        CallConnectionService.ensureCallsAdded(context, getCalls())
    }

    fun onCallShiftFailed() {
        Logger.warn(TAG, "Call shift failed")
        notifyStateChanged()
    }

    fun onSessionExpired() {
        Logger.warn(TAG, "Session expired")
        notifyStateChanged()
    }

    fun onUnknownSessionTerminated(sid: String?) {
        // A terminate for a sid that matches no call does nothing.
        findCall(sid)?.let { endCall(it) }
    }

    /**
     * A refer (transfer) for [call]: the call takes the telephony call id it names.
     */
    fun handleRefer(call: CallSession?, refer: ReferSessionInfoPacketExtension) {
        // A null call changes nothing. A refer without telCallId still notifies the listeners.
        if (call == null) return
        refer.getAttribute("telCallId")?.let { call.telCallId = it }
        notifyCallChanged(call)
    }

    /** The name the message task uses for [handleRefer]. */
    fun onReferReceived(call: CallSession?, refer: ReferSessionInfoPacketExtension) = handleRefer(call, refer)

    /** The calls (the name the tasks use for [calls]). */
    fun getCallList(): CopyOnWriteArrayList<CallSession> = calls

    fun onSupervisionReceived(message: Message, supervision: SupervisionExtension) {
        // Only the sender is logged; the listeners are then refreshed.
        Logger.info(TAG, "Supervision event from ${message.from}")
        notifyStateChanged()
    }

    /**
     * A content or transport change: an answer to our offer is applied, an offer of the peer is
     * applied and answered with [action].
     */
    fun handleContentChange(jingle: JingleIQ, action: JingleAction) {
        // An IQ whose sid has no peer session is ignored.
        val peerSession = getPeerSession(jingle.sid) ?: return
        val pc = peerSession.peerConnection
        // An outstanding local offer means the IQ is the peer's answer; otherwise it is a new
        // offer. For example, after renegotiateSession the state is HAVE_LOCAL_OFFER, so the IQ is
        // read as an answer and the observer gets no action.
        val isAnswer = pc.signalingState() == PeerConnection.SignalingState.HAVE_LOCAL_OFFER
        val type = if (isAnswer) org.webrtc.SessionDescription.Type.ANSWER else org.webrtc.SessionDescription.Type.OFFER
        val description = JingleUtils.createSessionDescription(jingle, type.toString(), peerSession.callSession.outgoing)
        val observer = JingleSdpObserver(this, peerSession, if (isAnswer) null else action, executor)
        pc.setRemoteDescription(observer, description)
        // An answer is created only for an offer, and only when the connection reports
        // HAVE_REMOTE_OFFER; the observer is given action for it.
        if (!isAnswer && pc.signalingState() == PeerConnection.SignalingState.HAVE_REMOTE_OFFER) {
            pc.createAnswer(observer, MediaConstraints())
        }
        notifyCallChanged(peerSession.callSession)
    }

    fun handleTransportChange(jingle: JingleIQ) {
        // Only transport-replace is handled, as a content change answered with transport-accept;
        // other transport actions are only logged.
        if (jingle.action == JingleAction.TRANSPORT_REPLACE) {
            handleContentChange(jingle, JingleAction.TRANSPORT_ACCEPT)
        } else {
            Logger.warn(TAG, "Transport change ${jingle.action} for ${jingle.sid}")
        }
    }

    fun handleDescriptionInfo(jingle: JingleIQ) {
        // Only notifies the listeners of the matching call.
        findCall(jingle.sid)?.let { notifyCallChanged(it) }
    }

    companion object {
        private const val TAG = "TelephonyMgr"

        /**
         * Offer constraints: [iceRestart] asks for new ICE credentials, [receiveAudio] false offers
         * audio without receiving it (hold).
         */
        @JvmStatic
        fun createOfferConstraints(call: CallSession, iceRestart: Boolean, receiveAudio: Boolean): MediaConstraints {
            val constraints = MediaConstraints()
            // For example, receiveAudio false with videoEnabled true gives OfferToReceiveAudio
            // "false", OfferToReceiveVideo "true" and no IceRestart entry.
            constraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", receiveAudio.toString()))
            constraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", call.videoEnabled.toString()))
            if (iceRestart) constraints.mandatory.add(MediaConstraints.KeyValuePair("IceRestart", "true"))
            return constraints
        }

        /**
         * The high video bandwidth is left out on a cellular network.
         */
        @JvmStatic
        fun isMaxBandwidthLimited(): Boolean {
            // A missing service, active network or capabilities yields false, so an unknown
            // network counts as not cellular.
            val connectivity = Infrastructure.appContext.getSystemService(ConnectivityManager::class.java) ?: return false
            val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return false
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        }
    }
}
