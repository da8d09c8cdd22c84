package app.phone

import app.lifecycle.GsmPhone
import app.session.CallCause
import app.session.SessionStore
import datamodel.RoutineInfo
import app.session.SessionManager
import com.torvitec.infra.manager.webrtc.CallManager
import contact.Contact
import java.util.Timer
import java.util.TimerTask
import app.network.CallContext

/**
 * Abstract base class for phone call state managers.
 */
abstract class BasePhoneManager : PhoneStateListener2 {

    lateinit var phoneStateContext: PhoneStateContext

    /**
     * Reference to the phone state machine managing call states.
     */
    lateinit var phoneStateMachine: PhoneStateMachine

    /**
     * Context for monitoring data network conditions.
     */
    lateinit var dataNetworkMonitor: CallContext

    /**
     * Timer used to manage ringtone-related tasks (e.g., restoring ringer mode after a ringing session).
     */
    private var ringerTimer: Timer? = null

    /**
     * Session manager for tracking and retrieving call sessions.
     */
    lateinit var sessionsToDisplay: SessionStore

    /**
     * Active GSM phone instance for placing or managing outgoing calls.
     */
    lateinit var gsmPhone: GsmPhone

    /**
     * Manages call sessions.
     */
    lateinit var sessionManager: SessionManager

    /**
     * Telephony manager.
     */
    lateinit var telephonyMgr: CallManager

    // region Initialize

    /**
     * Contact information for the current user.
     */
    lateinit var user: Contact

    /**
     * Initializes all required components and dependencies for phone handling.
     *
     * @param phoneStateMachine Reference to the core phone state machine.
     * @param sessionsToDisplay Manager for displaying and tracking active call sessions.
     * @param sessionManager Manages individual call sessions.
     * @param phoneStateContext Holds the current state information of the phone.
     * @param dataNetworkMonitor Monitors the data network for call-related changes.
     * @param gsmPhone Reference to the GSM phone instance.
     * @param user The contact information of the local user.
     * @param telephonyMgr Telephony manager.
     */
    fun initialize(
        phoneStateMachine: PhoneStateMachine,
        sessionsToDisplay: SessionStore,
        sessionManager: SessionManager,
        phoneStateContext: PhoneStateContext,
        dataNetworkMonitor: CallContext,
        gsmPhone: GsmPhone,
        user: Contact,
        telephonyMgr: CallManager
    ) {
        this.phoneStateMachine = phoneStateMachine
        this.sessionsToDisplay = sessionsToDisplay
        this.sessionManager = sessionManager
        this.phoneStateContext = phoneStateContext
        this.dataNetworkMonitor = dataNetworkMonitor
        this.gsmPhone = gsmPhone
        this.user = user
        this.telephonyMgr = telephonyMgr
    }

    // endregion

    // region Ringer

    /**
     * Changes or restores the phone ringer mode.
     *
     * @param suppressRinging If `false`, any pending restore is cancelled and the ringer mode is changed right away.
     *                        If `true`, the saved ringer mode is restored after one second, unless a connected
     *                        call is present and telephony is ready.
     */
    fun setRingerSuppressed(suppressRinging: Boolean) {
        // Not suppressing cancels any pending restore first, so a restore scheduled earlier cannot
        // undo the ringer change made below.
        if (!suppressRinging) {
            ringerTimer?.cancel()
            ringerTimer?.purge()
            ringerTimer = null
            gsmPhone.disableRingerMode()
            return
        } else if (phoneStateMachine.hasConnectedCall() && gsmPhone.isTelephonyReady()) {
            return
        }
        // Each call creates a new timer, and the task clears ringerTimer before restoring, so a
        // later cancel finds nothing to stop.
        val timer = Timer("RestoreRinger")
        timer.schedule(object : TimerTask() {
            override fun run() {
                ringerTimer = null
                gsmPhone.restoreRingerMode()
            }
        }, 1000)
        ringerTimer = timer
    }

    // endregion

    /**
     * Schedules the state machine timeout task, if this state is still the current one.
     *
     * @param timeoutSeconds The timeout in seconds.
     */
    fun scheduleStateTimeout(timeoutSeconds: Int) {
        // The state check and the timer assignment happen under the machine lock, so a state
        // change in between cannot leave a timer armed for a state that is no longer current.
        val machine = phoneStateMachine
        synchronized(machine.lock) {
            if (machine.state == this) {
                val timer = Timer("StateMachineTimer")
                machine.timer = timer
                // The delay is in milliseconds: 30 seconds gives 30000. The Long multiplication
                // avoids Int overflow for large values.
                timer.schedule(TimerCancelTask(machine, this), timeoutSeconds * 1000L)
            }
        }
    }

    /**
     * Forwards to the state machine, which owns the transition.
     */
    fun setPhoneState(state: BasePhoneManager) {
        phoneStateMachine.changeState(state)
    }


    /**
     * Notifies the registered callback, if it is still reachable, that its state was reset.
     */
    fun clearStateReference() {
        phoneStateMachine.listenerRef?.get()?.onStateReset()
    }

    // region Hooks of the state machine: each one is the listener callback that the states
    // override for it.

    fun onEnter() = onUnregistered()

    fun onExit() = onConnected()

    /** The make-call request was aborted. */
    fun onCallAborted() = onCallEnded()

    /** The server has no call while a native call is in progress. */
    fun onNoActiveCall() = onPrivateCallDetected()

    fun onRingingIncoming(session: RoutineInfo) = onCallRemoved(session)

    fun onRingingOutgoing(session: RoutineInfo, cause: CallCause) = onCallEventUpdated(session, cause)

    fun onActive(session: RoutineInfo, cause: CallCause) = onCallStateChanged(session, cause)

    fun onHeld(session: RoutineInfo) = onCallCreated(session)

    fun onReleased(session: RoutineInfo, cause: CallCause) = onCallUpdated(session, cause)

    /** The native phone went idle. */
    fun onNativeCallIdle(local: Boolean) = onMuteChanged(local)

    /** The native phone rings. */
    fun onRingChanged(local: Boolean) = onHoldChanged(local)

    /** The native phone went off hook. */
    fun onOffhookChanged(local: Boolean) = onSpeakerChanged(local)

    /** The timer of [scheduleStateTimeout] fired. */
    fun onTimeout() = onRinging()

    /** The make-call request was accepted by the server. */
    fun onCallInitiated() = onPhoneIdle()

    fun buildNextState(state: BasePhoneManager) = setPhoneState(state)

    val telephonyManager: CallManager get() = telephonyMgr

    // endregion
}

/** The user has WebRTC calls (audio). */
val Contact.webRtcEnabled: Boolean get() = isWebrtcAudioEnabled

/** The network monitor's "connected": a data network is available. */
val CallContext.isConnected: Boolean get() = networkAvailable
