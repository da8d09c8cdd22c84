/*
 * Handles a second incoming call ringing while another call is present. On entry through
 * onUnregistered, which onRinging also reruns when the 10-unit timer expires, it plays a
 * two-second call-waiting tone. If auto answer is pending, it answers the ringing session either
 * locally through answerCall or through answerCallWebService on the services coroutine scope.
 * Release events are routed by cause and by which session ended. Active, held and incoming-ring
 * events keep sessionsToDisplay in step.
 */
package app.call.state

import android.media.AudioManager
import android.media.ToneGenerator
import app.phone.answerCallWebService
import app.phone.BasePhoneManager
import app.phone.webRtcEnabled
import app.phone.ReleaseToneTask
import app.session.CallCause
import app.session.CallState
import infrastructure.Infrastructure
import contact.PresenceStatus
import datamodel.RoutineInfo
import java.util.Timer
import kotlinx.coroutines.launch
import logging.Logger

internal class SecondIncomingRingState : BasePhoneManager() {
    /**
     * call became active
     */
    override fun onCallStateChanged(session: RoutineInfo, reason: CallCause) {
        Logger.info(TAG, "SecondIncomingRing -> active event")
        sessionsToDisplay.updateSession(session)
        if (sessionsToDisplay.getSessionByState(CallState.RINGING_INCOMING) == null) {
            //there is no more incoming call to answer so the state machine is put in correct scenario
            //(If there is an incoming call to answer the state machine is already in proper scenario)
            setPhoneState(CallStates.conversState)
        }
    }

    /**
     * idle
     */
    override fun onMuteChanged(isMuted: Boolean) {
        Logger.info(TAG, "SecondIncomingRing -> idle")
        if (!isMuted) {
            setPhoneState(CallStates.initState)
        } else {
            setPhoneState(CallStates.secondIncomingConversState)
        }
    }

    /**
     * state timer expired: enter the state again
     */
    override fun onRinging() {
        // Rerunning the entry work plays the tone again and schedules another 10-unit timeout, so
        // the waiting tone repeats until an event leaves this state. The DND check is applied
        // again on each pass.
        this.onUnregistered()
    }

    /**
     * held event
     */
    override fun onCallCreated(session: RoutineInfo) {
        Logger.info(TAG, "SecondIncomingRing -> held event")
        sessionsToDisplay.updateSession(session)
    }

    /**
     * handle release event
     */
    override fun onCallUpdated(session: RoutineInfo, reason: CallCause) {
        Logger.info(TAG, "SecondIncomingRing -> release event")
        // A picked-up call is only discarded while some session is held. Otherwise it is removed,
        // and the switch to privateCallState happens only when removeSession returns true.
        if (reason == CallCause.CALLPICKUP) {
            if (sessionsToDisplay.getSessionByState(CallState.HELD) != null) {
                sessionsToDisplay.discardSession(session)
            } else if (sessionsToDisplay.removeSession(session)) {
                setPhoneState(CallStates.privateCallState)
            }
        } else if (session == sessionsToDisplay.getSessionByState(CallState.RINGING_INCOMING)) {
            if (sessionsToDisplay.removeSession(session)) {
                if (user.webRtcEnabled) {
                    setPhoneState(CallStates.ringingOutgoingGsmState)
                } else {
                    setPhoneState(CallStates.privateCallState)
                }
            }
        } else {
            if (sessionsToDisplay.removeSession(session)) {
                if (user.webRtcEnabled) {
                    setPhoneState(CallStates.ringingIncomingState)
                } else {
                    setPhoneState(CallStates.ringingIncomingState)
                }
            }
        }
    }

    /**
     * Plays the call waiting tone, starts the state timer and,
     * when auto answer is pending, tries to answer the ringing call
     */
    override fun onUnregistered() {
        // A DND presence with shouldIgnoreDnd true skips the whole entry: no tone, no timer and no
        // auto answer.
        if ((Infrastructure.InstanceHolder.getInstance().userMgr.presence == PresenceStatus.DND
                && Infrastructure.InstanceHolder.getInstance().phoneStateMachine.shouldIgnoreDnd())
        ){
            Logger.info(TAG, "doEnter -> user is DND with flag to ignore VoIP calls")
            return
        }

        // Volume is three quarters of MAX_VOLUME. The generator is handed to ReleaseToneTask after
        // 2000 ms, the same time the tone lasts.
        val toneGenerator = ToneGenerator(AudioManager.STREAM_VOICE_CALL,
            ToneGenerator.MAX_VOLUME * 3 / 4)
        toneGenerator.startTone(ToneGenerator.TONE_SUP_CALL_WAITING, 2000)
        Timer().schedule(ReleaseToneTask(toneGenerator), 2000)

        scheduleStateTimeout(10)

        val monitor = phoneStateContext
        if (monitor.autoAnswer) {
            val phone = phoneStateMachine
            //trying to accept the call
            val ringingSession = sessionsToDisplay.getSessionByState(CallState.RINGING_INCOMING)
            // With a single stored session, the call is answered locally only when telephony is
            // not ready or the ringing session has a status, and no mediapillar call is ACTIVE.
            // Every other case with a ringing session goes through answerCallWebService.
            val usage = phone.sessionStore.sessionCount()
            if (usage == 1) {
                if (!phone.telephonyService.isTelephonyReady() || ringingSession?.status != null) {
                    var activeSessionExist = false
                    for (call in phone.telephony.getCalls()) {
                        if (call.isMediapillar() && call.state == CallState.ACTIVE) {
                            activeSessionExist = true
                            break
                        }
                    }
                    if (!activeSessionExist) {
                        phone.answerCall(ringingSession)
                    } else {
                        if (ringingSession != null) {
                            // The web service answer is started in a coroutine on services, so
                            // this method returns before that answer completes.
                            Infrastructure.InstanceHolder.getInstance().services.launch {
                                answerCallWebService(phone,
                                    ringingSession) }
                        }
                    }
                } else {
                    if (ringingSession != null) {
                        Infrastructure.InstanceHolder.getInstance().services.launch {
                            answerCallWebService(phone,
                                ringingSession) }
                    }
                }
            } else {
                // With any other session count, answerCall runs only when both the first and
                // second stored sessions exist and are enabled. Otherwise the web service path is
                // used.
                val firstSession = phone.sessionStore.getFirstSession(false)
                val secondSession = phone.sessionStore.getSecondSession(false)
                if (firstSession != null
                    && firstSession.isEnabled
                    && secondSession != null
                    && secondSession.isEnabled
                ) {
                    //session accepted automatically
                    phone.answerCall(ringingSession)
                } else {
                    if (ringingSession != null) {
                        Infrastructure.InstanceHolder.getInstance().services.launch {
                            answerCallWebService(phone,
                                ringingSession) }
                    }
                }
            }
            // The flag is cleared on every auto-answer path, including those where ringingSession
            // is null and nothing is sent.
            monitor.autoAnswer = false
        }
    }

    /**
     * A new phone call is arriving
     *
     * @param session
     * session of the call
     */
    override fun onCallRemoved(session: RoutineInfo) {
        // Ring events for sessions not already listed are ignored here.
        if (sessionsToDisplay.containsSession(session)) {
            Logger.info(TAG, "SecondIncomingRing -> incomingRing event")
            sessionsToDisplay.updateSession(session)
        }
    }

    companion object {
        private const val TAG: String = "SecondIncomingRing"
    }
}
