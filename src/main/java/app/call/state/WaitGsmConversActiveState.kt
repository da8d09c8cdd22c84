/*
 * Waits while the GSM conversation comes up. Active events update the display entry without
 * leaving, off hook refreshes the display, updates any held incoming session and moves to the
 * conversation in privateCallState, and idle returns to InitState. A release matters only when its
 * cause is call pickup or transfer.
 */
package app.call.state

import app.call.state.CallStates.initState
import app.call.state.CallStates.privateCallState
import app.phone.BasePhoneManager
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

/**
 * - Waits for the GSM conversation to become active
 * - transition to [SimpleConversState] on off hook
 * - transition to [InitState] on idle
 */
class WaitGsmConversActiveState : BasePhoneManager() {

    override fun onMuteChanged(isMute: Boolean) {
        Logger.info("WaitGSMConversActive", "WaitGSMConversActive -> idle")
        buildNextState(initState)
    }

    override fun onSpeakerChanged(isOn: Boolean) {
        Logger.info("WaitGSMConversActive", "WaitGSMConversActive -> off hook")
        with(sessionsToDisplay) {
            refreshDisplay()
            // The held GSM call is the incoming session fetched with false; if present its entry
            // is updated before the switch, otherwise only the refresh runs.
            val heldGsmCall = getIncomingSession(false)
            if (heldGsmCall != null) {
                updateSession(heldGsmCall)
            }
        }
        buildNextState(privateCallState)
    }

    override fun onCallUpdated(call: RoutineInfo, cause: CallCause) {
        // Any other release cause leaves the display alone; in both cases the state stays.
        if (cause == CallCause.CALLPICKUP || cause == CallCause.TRANSFERRED) {
            Logger.info("WaitGSMConversActive", "WaitGSMConversActive -> picked up or transferred event")
            sessionsToDisplay.releaseSession(call)
        }
    }

    override fun onCallStateChanged(call: RoutineInfo, cause: CallCause) {
        Logger.info("WaitGSMConversActive", "WaitGSMConversActive -> active Event")
        sessionsToDisplay.updateSession(call)
    }
}
