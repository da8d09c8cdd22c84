package app.phone

import app.session.CallCause
import datamodel.RoutineInfo

/**
 * Every callback has an empty default body, so implementers override only the events they need.
 */
interface PhoneStateListener2 {

    /**
     * Called when the phone has been initialized and is ready for call handling.
     */
    fun onRegistered() {}

    /**
     * Called when the phone is unregistered or shut down.
     */
    fun onUnregistered() {}

    /**
     * Called when the phone is connected to the network.
     */
    fun onConnected() {}


    /**
     * Called when an incoming or outgoing call is ringing.
     */
    fun onRinging() {}

    /**
     * Called when a new call is created.
     */
    fun onCallCreated(currentCall: RoutineInfo) {}

    /**
     * Called when the phone is idle and no active call is present.
     */
    fun onPhoneIdle() {}

    /**
     * Called when the phone is disconnected from the network.
     */
    fun onDisconnected() {}

    /**
     * Called when a call has ended.
     */
    fun onCallEnded() {}

    /**
     * Called whenever the call state changes.
     */
    fun onCallStateChanged(currentCall: RoutineInfo, cause: CallCause) {}
    /**
     * Called when details of an existing call change without a state transition.
     */
    fun onCallUpdated(currentCall: RoutineInfo, cause: CallCause) {}

    /** Called when the local mute state changes */
    fun onMuteChanged(local: Boolean) {}

    /**
     * Called when the call is put on hold or resumed.
     */
    fun onHoldChanged(local: Boolean) {}

    /**
     * Called if a call is removed
     */
    fun onCallRemoved(currentCall: RoutineInfo) {}

    /**
     * Called when speacker is toggled
     */
    fun onSpeakerChanged(local: Boolean) {}

    /**
     * Called when call event is updated
     */
    fun onCallEventUpdated(currentCall: RoutineInfo, cause: CallCause) {}

    /**
     * Called when the server reports no call while a native call is in progress: the native call
     * is a private one.
     */
    fun onPrivateCallDetected() {}
}
