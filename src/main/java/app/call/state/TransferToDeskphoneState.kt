/*
 * Transfers between an active and a held call, collecting both sessions from events before acting.
 * Whichever of the two arrives second schedules a state timeout of 2. onRinging then launches
 * phoneStateMachine.transfer on the shared services scope if both are known. onConnected resets
 * all three tracked sessions. A release of any session other than the tracked ringing outgoing
 * one, or onCallEnded, drops to privateCallState.
 */
package app.call.state

import infrastructure.Infrastructure
import datamodel.RoutineInfo
import logging.Logger
import app.phone.BasePhoneManager
import app.session.CallCause
import app.session.CallState
import kotlinx.coroutines.launch

/**
 * The call is being transferred to the deskphone.
 */
internal class TransferToDeskphoneState : BasePhoneManager() {
    /**
     * Set by onCallCreated, or by onUnregistered from the listed HELD session; cleared by
     * onConnected.
     */
    private var heldCall: RoutineInfo? = null
    private var activeCall: RoutineInfo? = null
    /**
     * Only the first outgoing ringing session is kept, and onCallUpdated compares against it by
     * identity.
     */
    private var ringingOutgoingCall: RoutineInfo? = null

    override fun onMuteChanged(muted: Boolean) {
        Logger.info(TAG, "TransferToDeskphone -> idle")
        setPhoneState(CallStates.initState)
    }

    override fun onCallCreated(call: RoutineInfo) {
        Logger.debug(TAG, "TransferToDeskphone -> held event")
        heldCall = call
        if (sessionsToDisplay.canDisplay(call)) sessionsToDisplay.display(call)
        if (activeCall != null) {
            scheduleStateTimeout(2)
        }
    }

    override fun onCallStateChanged(session: RoutineInfo, cause: CallCause) {
        Logger.debug(TAG, "TransferToDeskphone -> active event")
        activeCall = session
        if (sessionsToDisplay.canDisplay(session)) sessionsToDisplay.display(session)

        // Check if held call exists. If it does, transfer call
        if (heldCall != null) {
            scheduleStateTimeout(2)
        }
    }

    override fun onRinging() {
        // The fields are copied to locals so the null check can smart-cast them. The launched
        // coroutine keeps these values even if onConnected clears the fields before it runs.
        val psm = phoneStateMachine
        val activeCall = activeCall
        val heldCall = heldCall
        if (heldCall == null || activeCall == null) {
            // With either session missing, only an error is logged and no state change follows.
            Logger.error("PhoneStateMachine", "transfer not possible with null sessions")
        } else Infrastructure.InstanceHolder.getInstance().services.launch { psm.transfer(activeCall, heldCall) }
    }

    override fun onCallEventUpdated(session: RoutineInfo, cause: CallCause) {
        Logger.debug(TAG, "TransferToDeskphone -> ringing outgoing event")
        if (ringingOutgoingCall == null) {
            ringingOutgoingCall = session
        }
    }

    override fun onCallUpdated(session: RoutineInfo, cause: CallCause) {
        Logger.info(TAG, "TransferToDeskphone -> release Event")
        // The check uses identity, so a different object for the same call counts as another
        // session. Releasing any such session, including while no ringing outgoing session is
        // tracked, removes it and leaves for privateCallState.
        if (ringingOutgoingCall !== session) {
            sessionsToDisplay.remove(session)
            setPhoneState(CallStates.privateCallState)
        }
    }

    override fun onCallEnded() {
        Logger.info(TAG, "TransferToDeskphone -> stopMakeCall")
        setPhoneState(CallStates.privateCallState)
    }

    override fun onConnected() {
        heldCall = null
        activeCall = null
        ringingOutgoingCall = null
    }

    override fun onUnregistered() {
        // Sets heldCall to null when no listed session is HELD.
        heldCall = sessionsToDisplay.findByState(CallState.HELD)
    }

    companion object {
        private const val TAG = "TransferToDeskphone"
    }
}
