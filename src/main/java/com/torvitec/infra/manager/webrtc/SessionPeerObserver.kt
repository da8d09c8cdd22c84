/*
 * Receives WebRTC peer connection callbacks for one Jingle session of a call, named by jid and
 * sid, and turns them into call state changes, outgoing candidate IQs, timers and quality ratings.
 * The media type given to the observer decides which branches run. The main audio types drive call
 * activation, audio flags and MOS rating, local video updates room bandwidth, and remote video
 * types watch decoded frame counts. ICE state changes start a periodic StatsPollTask and one-shot
 * tasks for transport replacement, call retry and DTLS timeout, each on its own java.util.Timer
 * held in a field. scheduleIceRestart sets iceRestartPending, and restartIce acts on it and clears
 * it.
 */
package com.torvitec.infra.manager.webrtc

import android.content.Context

import com.torvitec.infra.xmpp.packetextension.jingle.ContentPacketExtension
import com.torvitec.infra.xmpp.packetextension.jingle.JingleAction
import com.torvitec.infra.xmpp.packetextension.jingle.JingleIQ
import com.torvitec.infra.xmpp.packetextension.jingle.JingleUtils
import com.torvitec.infra.xmpp.packetextension.jingle.Reason

import app.capabilities.Capabilities
import app.manager.WebRtcSettings
import app.rtc.stats.AudioLogs
import app.rtc.stats.CallQualityMonitor
import app.rtc.stats.CallSession
import app.rtc.stats.LogStats
import app.rtc.stats.PeerSession
import app.rtc.stats.PeerSession.CallMediaType
import app.session.CallState
import app.telephony.DtlsTimeoutTask
import app.telephony.JingleSdpObserver
import app.telephony.JsonConfigurer
import app.telephony.ReleaseCallTask
import app.telephony.RetryCallTask
import app.telephony.StatsPollTask
import app.telephony.TransportReplaceTask
import app.telephony.UpdateMaxBandwidthCall
import conference.Priority
import datamodel.CallQuality
import datamodel.CallQuality.Level
import infrastructure.Infrastructure
import privacy.SdpCleaner
import logging.Logger

import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

import java.util.Timer

import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnection.IceConnectionState
import org.webrtc.PeerConnection.IceGatheringState
import org.webrtc.PeerConnection.PeerConnectionState
import org.webrtc.PeerConnection.SignalingState
import org.webrtc.RtpParameters
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.VideoTrack

class SessionPeerObserver(
    val sessionManager: CallManager,
    val call: CallSession,
    val jid: String,
    val sid: String,
    var type: CallMediaType,
    val applicationContext: Context,
    val webRtcSettings: WebRtcSettings,
    val capabilities: Capabilities,
) :
    PeerConnection.Observer {
    /**
     * Cleared by restartIce once the peer session is found, so a restart requested while XMPP is
     * down stays pending until then.
     */
    var iceRestartPending = false
    /**
     * Each timer is replaced by a new Timer instead of being rescheduled, because a cancelled
     * java.util.Timer rejects further tasks.
     */
    var iceDisconnectedTimer: Timer? = null
    var dtlsConnectedTimer: Timer? = null
    var autoHangupTimer: Timer? = null
    /**
     * Counts stats polls with many decoded frames; it is reset to zero only after reaching five in
     * checkInboundVideoStats.
     */
    var highBitrateCount = 0
    var statsTimer: Timer? = null
    /**
     * Rebuilt from scratch on every configureVideoSenders call from the receiving video tracks of
     * the peer connection.
     */
    val videoTracks = ArrayList<MediaStreamTrack>()

    /**
     * Holds the last value passed to onSignalingChange and stays CLOSED until the first callback.
     */
    var signalingState = SignalingState.CLOSED

    /**
     * Source of MOS, sent bitrate, frame size, limitation reason and recent frame deltas for the
     * rating methods below.
     */
    val statistics = CallQualityMonitor()

    val lazyValue: Json = Json(Json.Default, JsonConfigurer())

    /**
     * Reaching STABLE means an offer/answer exchange has finished, so the senders are
     * reconfigured. ReleaseCallTask is queued on the manager's executor only for calls with video
     * enabled.
     */
    override fun onSignalingChange(newState: SignalingState) {
        Logger.info(TAG, "SIGNALING STATE: $newState for $type")

        signalingState = newState

        if (newState == SignalingState.STABLE) {
            configureVideoSenders()
            if (call.videoEnabled) {
                sessionManager.executor.submit(ReleaseCallTask(sessionManager, call))
            }
        }
    }

    /**
     * Only video transceivers trigger reconfiguration, so videoTracks picks up newly added remote
     * video.
     */
    override fun onTrack(transceiver: RtpTransceiver) {
        Logger.info(TAG, "onTrack for $type")
        if (transceiver.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO) {
            configureVideoSenders()
        }
    }

    override fun onDataChannel(dc: DataChannel) {
        Logger.info(TAG, "Data channel opened: $dc for $type")
    }

    override fun onIceGatheringChange(newState: IceGatheringState) {
        Logger.info(TAG, "ICE Gather CHANGE: $newState for $type")
    }

    override fun onIceConnectionChange(newState: IceConnectionState) {
        Logger.info(TAG, "ICE CONN CHANGE: $newState for $type")

        // When the local video session connects, each call whose callType is not null or empty
        // gets its room's maximum bandwidth updated. The value is 3000 for echo tests. Otherwise
        // it is the simulcast low and medium bandwidths, plus high unless CallManager reports a
        // limit, divided by 1000. For example, 150000 + 500000 + 1500000 gives 2150, or 650 when
        // limited.
        if (type == CallMediaType.LOCAL_VIDEO &&
            newState == IceConnectionState.CONNECTED
        ) {
            val sessions = sessionManager.getCalls()
                .filter { !it.callType.isNullOrEmpty() }

            sessions.forEach { call ->
                val interval: Int = if (call.isEchoTest()) {
                    3000
                } else {
                    val maxBandwidth =
                        webRtcSettings.videoExt.simulcastProfileBandwidth.low +
                            webRtcSettings.videoExt.simulcastProfileBandwidth.medium +
                            if (!CallManager.isMaxBandwidthLimited()) {
                                webRtcSettings.videoExt.simulcastProfileBandwidth.high
                            } else {
                                0
                            }
                    maxBandwidth / 1000
                }
                Logger.info(TAG, ">updateMaxBandwidth: maxBandwidth=$interval")
                // Calls whose room cannot be found are skipped, and each update runs as a
                // coroutine on the infrastructure services scope.
                val room = Infrastructure.InstanceHolder.getInstance().roomMgr.findRoomByJid(
                    call.callType,
                )
                if (room != null) {
                    Infrastructure.InstanceHolder.getInstance().services.launch {
                        UpdateMaxBandwidthCall(room, interval)()
                    }
                }
            }
        }

        // Any session reaching CONNECTED restarts statistics polling. The old timer is cancelled
        // first so only one poller runs, and the new one fires at once, then every 1000 ms for
        // echo tests or 5000 ms otherwise.
        if (newState == IceConnectionState.CONNECTED) {
            try {
                statsTimer?.cancel()
                val interval: Int = if (call.isEchoTest()) {
                    1000
                } else {
                    5000
                }
                statsTimer = Timer()
                statsTimer?.schedule(StatsPollTask(this), 0, interval.toLong())
            } catch (e: Exception) {
                Logger.error(TAG, "Can not schedule statistics timer", e)
            }
        }

        if (type === CallMediaType.AUDIO_VIDEO_SHARING ||
            type === CallMediaType.SECOND_AUDIO
        ) {
            if (newState == IceConnectionState.CONNECTED) {
                // Only outgoing calls become ACTIVE here. A locally held call gets its streams
                // re-enabled and the flag cleared before the change is announced.
                if (call.outgoing) {
                    call.setState(CallState.ACTIVE)
                    CallConnectionService.ensureCallsAdded(
                        applicationContext,
                        sessionManager.getCalls(),
                    )
                    if (call.locallyHeld) {
                        sessionManager.updateStreams(
                            true,
                            true,
                            false,
                            call,
                        )
                        call.locallyHeld = false
                    }
                    sessionManager.notifyCallChanged(call)
                }
                // A second audio session re-enables its streams when another unended call exists
                // and both calls are mediapillar.
                if (type === CallMediaType.SECOND_AUDIO) {
                    val activeCall = sessionManager.getCalls().firstOrNull {
                        it != call && it.isMediapillar() && call.isMediapillar() && !it.ended
                    }
                    if (activeCall != null) {
                        sessionManager.updateStreams(
                            true,
                            true,
                            false,
                            call,
                        )
                    }
                }
                // This cancels the DTLS timeout that onStandardizedIceConnectionChange arms for
                // the same session types.
                dtlsConnectedTimer?.cancel()
            }

            // Audio counts as enabled for CONNECTED, COMPLETED and CLOSED, and as disabled for
            // NEW, CHECKING, DISCONNECTED and FAILED.
            call.audioEnabled = newState == IceConnectionState.CONNECTED ||
                newState == IceConnectionState.COMPLETED ||
                newState == IceConnectionState.CLOSED

            // Listeners get onCallAdded on every ICE change of a main audio session, not only the
            // first. When audio is off and a level is already shown, a rating of 1 forces LOW and
            // counts toward the retry limit in updateConnectionQuality.
            sessionManager.listeners.forEach { it.onCallAdded(call) }
            if (!call.audioEnabled && call.qualityMonitor.level != Level.NONE) {
                updateConnectionQuality(1f, CallQualityMonitor())
            }
        }
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {
        Logger.info(TAG, "ICE Connection Receiving : $receiving for $type")
    }

    override fun onIceCandidate(candidate: IceCandidate) {
        // The full candidate text is logged only when full logging is on; otherwise the SdpCleaner
        // output is logged.
        fun cleanCandidate(candidate: IceCandidate): String {
            return if (Infrastructure.InstanceHolder.getInstance().platformServices.configStore.isFullLogEnabled()) {
                candidate.toString()
            } else {
                SdpCleaner.clean(candidate.toString())
            }
        }

        val logDescription = cleanCandidate(candidate)
        Logger.info(TAG, "ICE CANDIDATE!!! $logDescription for $type")

        // The creator attribute follows call direction: initiator for outgoing calls, responder
        // for incoming ones.
        val iq: JingleIQ = if (call.outgoing) {
            JingleUtils.createCandidateIq(
                jid,
                candidate,
                ContentPacketExtension.CreatorEnum.initiator,
            )
        } else {
            JingleUtils.createCandidateIq(
                jid,
                candidate,
                ContentPacketExtension.CreatorEnum.responder,
            )
        }
        iq.sid = sid
        // A media label is set only for calls with a callType. An sdpMid of video is labelled
        // sharing while the manager has no sharingCall, and video otherwise. Every other sdpMid,
        // including null, is labelled audio.
        if (call.callType != null) {
            iq.media = when {
                candidate.sdpMid == "video" -> {
                    if (sessionManager.sharingCall == null) {
                        "sharing"
                    } else {
                        "video"
                    }
                }
                else -> {
                    "audio"
                }
            }
        }

        // Candidates the manager filters are logged and dropped, never sent.
        if (sessionManager.isFilteredCandidate(iq)) {
            Logger.warning(TAG, "Filtered local ice candidate: ${iq.toXML()}")
            return
        }

        sessionManager.sendIq(iq)
    }

    override fun onIceCandidatesRemoved(iceCandidates: Array<IceCandidate>) {
        iceCandidates.forEach {
            Logger.info(TAG, "ICE CANDIDATE REMOVED!!! $it for $type")
        }
    }

    override fun onAddStream(stream: MediaStream) {
        Logger.info(TAG, "ADD STREAM: $stream for $type")
    }

    override fun onRemoveStream(stream: MediaStream) {
        Logger.info(TAG, "REMOVE STREAM: $stream for $type")
    }

    override fun onRenegotiationNeeded() {
        Logger.info(TAG, "onRenegotiationNeeded for $type")
    }

    override fun onConnectionChange(newState: PeerConnectionState) {
        Logger.info(TAG, "CONN CHANGE: $newState for $type")
    }

    override fun onAddTrack(rtpReceiver: RtpReceiver, mediaStreams: Array<MediaStream>) {
        Logger.info(TAG, "onAddTrack for $type")
    }

    /**
     * On DISCONNECTED or FAILED, pending hangup timers are cancelled and a TransportReplaceTask
     * runs after 1000 ms. Calls with no callType that are not mediapillar also get a RetryCallTask
     * after 30000 ms, which a later stopHangupTimers call cancels.
     */
    override fun onStandardizedIceConnectionChange(newState: IceConnectionState) {
        Logger.info(TAG, "STANDARDIZED ICE CONN CHANGE: $newState for $type")
        if (newState == IceConnectionState.DISCONNECTED || newState == IceConnectionState.FAILED) {
            stopHangupTimers()
            iceDisconnectedTimer = Timer("ICEDisconnectedTimer")
            iceDisconnectedTimer?.schedule(TransportReplaceTask(this), 1000)
            if (call.callType == null && !call.isMediapillar()) {
                autoHangupTimer = Timer("AutoHangupTimer")
                autoHangupTimer?.schedule(RetryCallTask(this), 30000)
            }
        }

        // For main audio sessions, CONNECTED cancels the hangup timers and arms a DtlsTimeoutTask
        // for 3000 ms, replacing any earlier one.
        if ((type == CallMediaType.AUDIO_VIDEO_SHARING ||
                type == CallMediaType.SECOND_AUDIO) &&
            newState == IceConnectionState.CONNECTED
        ) {
            stopHangupTimers()
            dtlsConnectedTimer?.cancel()
            dtlsConnectedTimer = Timer("DTLSConnectedTimer")
            dtlsConnectedTimer?.schedule(DtlsTimeoutTask(this), 3000)
        }
    }

    /**
     * Collects receiving video tracks and tunes outgoing senders of this observer's peer session.
     * With no session registered for sid, the track list is just emptied and the call change is
     * still notified.
     */
    fun configureVideoSenders() {
        videoTracks.clear()
        val s = sessionManager.getPeerSession(sid)
        val c = call
        if (s != null) {
            val pc = s.peerConnection
            val senders = pc.transceivers
            // Only video transceivers whose negotiated direction includes receiving are kept, and
            // only receiver tracks that are VideoTrack instances are added.
            senders
                .filter { it.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO }
                .filter {
                    (
                        it.currentDirection == RtpTransceiver.RtpTransceiverDirection.SEND_RECV ||
                            it.currentDirection == RtpTransceiver.RtpTransceiverDirection.RECV_ONLY
                        )
                }
                .forEach {
                    val videoTrack = it.receiver.track()
                    if (videoTrack is VideoTrack) {
                        videoTracks.add(videoTrack)
                        it.mid == "2"
                    }
                }
            // Sender parameters are edited and then written back through the setter, which applies
            // the change to the sender. Video senders keep their frame rate under constraint.
            val videoSenders = pc.senders
                .filter { it.track()?.kind() == MediaStreamTrack.VIDEO_TRACK_KIND }
            for (sender in videoSenders) {
                val parameters = sender.parameters
                parameters.degradationPreference =
                    RtpParameters.DegradationPreference.MAINTAIN_FRAMERATE
                sender.parameters = parameters
            }

            // Every sender, audio included, gets network priority 3 on each of its encodings.
            pc.senders.let { senders ->
                for (sender in senders) {
                    sender.parameters.let {
                        for (encoding in it.encodings) {
                            encoding.networkPriority = 3
                        }
                        sender.parameters = it
                    }
                }
            }
        }
        sessionManager.notifyCallChanged(c)
    }

    /**
     * Both tasks are cancelled, but only autoHangupTimer is nulled; both timers are created fresh
     * before they are used again.
     */
    fun stopHangupTimers() {
        iceDisconnectedTimer?.cancel()
        autoHangupTimer?.cancel()
        autoHangupTimer = null
    }

    /**
     * Runs only for remote video types while stats are not paused; otherwise the recent frame
     * history is cleared. A delta of 75 or fewer calls autoUpdateVideoQuality with true unless
     * either priority is LOW. A delta of 100 or more with a known priority counts toward a call
     * with false. Deltas from 76 to 99 change nothing. An empty history throws at index 0 and ends
     * in the warning log.
     */
    fun checkInboundVideoStats(session: PeerSession) {
        try {
            if ((type == CallMediaType.DISTANT_VIDEO ||
                    type == CallMediaType.ACTIVE_SPEAKER) &&
                !session.statsPaused
            ) {
                if (capabilities.isEnabled) {
                    val frameStats = this.statistics.recentFrames[0]
                    val userId = session.participantId
                    Logger.info(
                        TAG,
                        "Decoded frames delta since last stats for ${userId
                            ?: "activeSpeaker"} => ${frameStats.framesDecodedDelta}",
                    )
                    val room = Infrastructure.InstanceHolder.getInstance().roomMgr.findRoomByJid(call.callType)
                    if (room != null) {
                        // A known participant supplies presence and attributes as the two
                        // priorities. Otherwise the room's videoQuality is used and the
                        // participant priority is null.
                        val participant = room.listenerRegistry?.findParticipantByUserId(session.participantId)
                        val quality: Priority?
                        val participantQuality: Priority?
                        if (participant != null) {
                            quality = participant.presence
                            participantQuality = participant.attributes
                        } else {
                            participantQuality = null
                            quality = room.listenerRegistry?.videoQuality
                        }
                        if (frameStats.framesDecodedDelta <= 75 && quality != Priority.LOW && participantQuality != Priority.LOW) {
                            Infrastructure.InstanceHolder.getInstance().conferenceMgr.autoUpdateVideoQuality(room, participant, true)
                        } else if (frameStats.framesDecodedDelta >= 100 && quality != null) {
                            // Example: five polls with deltas of 120 reach a count of 5, make the
                            // call with false and reset the counter. Polls in between do not reset
                            // it.
                            highBitrateCount++
                            if (highBitrateCount >= 5) {
                                Infrastructure.InstanceHolder.getInstance().conferenceMgr.autoUpdateVideoQuality(room, participant, false)
                                highBitrateCount = 0
                            }
                        }
                    }
                }
            } else {
                this.statistics.recentFrames.clear()
            }
        } catch (e: Exception) {
            Logger.warning(TAG, "Something went wrong while looking for inbound-rtp: $e")
        }
    }

    /**
     * Only main audio sessions are rated. The monitor's MOS is stored on the received audio logs,
     * which are created if missing, and passed to updateConnectionQuality along with the same
     * monitor.
     */
    fun updateCallStats(stats: LogStats) {
        try {
            when (type) {
                CallMediaType.AUDIO_VIDEO_SHARING,
                CallMediaType.SECOND_AUDIO,
                -> {
                    val mos = this.statistics.computeMos()
                    val audio = stats.getAudio()
                    val audioLogs = audio.receivedLogs ?: AudioLogs().also {
                        audio.receivedLogs = it
                    }
                    audioLogs.mos = mos
                    Logger.info(
                        TAG,
                        "MOS: $mos" +
                            " bitRate: " +
                            "${statistics.bytesSentBitrate} for $type",
                    )
                    updateConnectionQuality(mos, statistics)
                }
                else -> {
//                    Nothing to do
                }
            }
        } catch (e: Exception) {
            Logger.warning(TAG, "Something went wrong while calculating RTC stats: $e")
        }
    }

    /**
     * Maps a MOS-style rating to a call level. For example, 3.9 gives GOOD and 3.4 gives LOW, and
     * with audio off any rating gives LOW. Each LOW increments the call's retryCount and any other
     * level resets it, so the third LOW in a row becomes UNUSABLE.
     */
    fun updateConnectionQuality(
        rating: Float,
        statistics: CallQualityMonitor,
    ) {
        val c = call
        var level = when {
            rating >= 4.1f -> Level.AWESOME
            rating >= 3.8f -> Level.GOOD
            rating >= 3.5f -> Level.MEDIUM
            else -> Level.LOW
        }
        if (!c.audioEnabled) {
            level = Level.LOW
        }
        if (level == Level.LOW) {
            c.retryCount += 1
        } else {
            c.retryCount = 0
        }
        if (c.retryCount >= 3) {
            level = Level.UNUSABLE
        }
        // A zero sent bitrate gives NONE and a limitation reason of none gives AWESOME. Otherwise
        // the smaller frame side picks GOOD from 540, MEDIUM from 360, else LOW. For example,
        // 1280x720 with any other reason has a smaller side of 720 and rates GOOD.
        val minFrameSize = minOf(statistics.frameHeight.toDouble(), statistics.frameWidth.toDouble()).toInt()
        var network = Level.LOW
        if (statistics.bytesSentBitrate == 0L) {
            network = Level.NONE
        } else if ("none" == statistics.qualityLimitationReason) {
            network = Level.AWESOME
        } else if (minFrameSize >= 540) {
            network = Level.GOOD
        } else if (minFrameSize >= 360) {
            network = Level.MEDIUM
        }
        c.qualityMonitor = CallQuality(
            level,
            network,
            statistics.qualityLimitationReason,
        )
        sessionManager.notifyCallChanged(c)
    }

    /**
     * Acts only while a restart is pending and the peer session exists. The flag is then cleared
     * whether or not an offer was made, so a session not in STABLE signaling is not retried here.
     */
    fun restartIce() {
        if (iceRestartPending) {
            val session = sessionManager.getPeerSession(sid)
            if (session != null) {
                val pc = session.peerConnection
                // Main audio sessions build their offer with CallManager.createOfferConstraints,
                // while local video and sharing add the IceRestart constraint directly. Each offer
                // goes through a JingleSdpObserver for TRANSPORT_REPLACE.
                if ((
                        type === CallMediaType.AUDIO_VIDEO_SHARING ||
                            type === CallMediaType.SECOND_AUDIO
                        ) &&
                    pc.signalingState() == SignalingState.STABLE
                ) {
                    Logger.info(TAG, "ICE Restart mainSession")
                    val observer = JingleSdpObserver(
                        sessionManager,
                        session,
                        JingleAction.TRANSPORT_REPLACE,
                        sessionManager.executor,
                    )
                    val constraints: MediaConstraints =
                        CallManager.createOfferConstraints(
                            call,
                            true,
                            true,
                        )
                    pc.createOffer(
                        observer,
                        constraints,
                    )
                } else if (type === CallMediaType.LOCAL_VIDEO &&
                    pc.signalingState() == SignalingState.STABLE
                ) {
                    Logger.info(TAG, "ICE Restart localVideoSession")
                    val observer = JingleSdpObserver(
                        sessionManager,
                        session,
                        JingleAction.TRANSPORT_REPLACE,
                        sessionManager.executor,
                    )
                    val constraints = MediaConstraints()
                    constraints.mandatory.add(MediaConstraints.KeyValuePair("IceRestart", "true"))
                    pc.createOffer(
                        observer,
                        constraints,
                    )
                } else if (type === CallMediaType.LOCAL_SHARING &&
                    pc.signalingState() == SignalingState.STABLE
                ) {
                    Logger.info(TAG, "ICE Restart localSharingSession")
                    val observer = JingleSdpObserver(
                        sessionManager,
                        session,
                        JingleAction.TRANSPORT_REPLACE,
                        sessionManager.executor,
                    )
                    val constraints = MediaConstraints()
                    constraints.mandatory.add(MediaConstraints.KeyValuePair("IceRestart", "true"))
                    pc.createOffer(
                        observer,
                        constraints,
                    )
                } else if (type === CallMediaType.SHARING ||
                    type === CallMediaType.DISTANT_VIDEO ||
                    type === CallMediaType.ACTIVE_SPEAKER
                ) {
                    // Remote media sessions are not restarted. They are terminated with ICE_FAILED
                    // and removed regardless of signaling state.
                    sessionManager.sendTerminate(session.remoteJid, session.sessionId, Reason.ICE_FAILED)
                    sessionManager.removePeerSession(session)
                }
                iceRestartPending = false
            }
        }
    }

    companion object {
        private const val TAG = "TelephonyMgr"

        /**
         * Restarts at once while the XMPP connection is up. While it is down, echo tests are ended
         * and other calls only mark the restart as pending. Nothing happens when the peer session
         * or the XMPP connection object is missing.
         */
        fun scheduleIceRestart(observer: SessionPeerObserver) {
            val call = observer.call
            val xmppConnection = Infrastructure.InstanceHolder.getInstance().xmppConnection
            val session = observer.sessionManager.getPeerSession(observer.sid)
            if (session != null) {
                if (xmppConnection != null) {
                    if (xmppConnection.isConnected()) {
                        observer.iceRestartPending = true
                        observer.restartIce()
                    } else {
                        if (call.isEchoTest()) {
                            observer.sessionManager.endCall(call)
                        } else {
                            observer.iceRestartPending = true
                        }
                    }
                }
            }
        }
    }
}
