/*
 * Handles events while two remote parties are in conversation, keeping sessionsToDisplay in step
 * and leaving for privateCallState once one party is gone. New or changed sessions are shown only
 * when GSM integration is off or telephonyMgr finds the call by its iconUrl. Releases are split by
 * cause. Pickups and transfers dismiss the session without a state change, conferencing keeps the
 * state, and other releases drop to privateCallState.
 */
package app.call.state

import datamodel.RoutineInfo
import logging.Logger
import app.phone.BasePhoneManager
import app.session.CallCause

/**
 * State in which the phone is in conversation with two remote parties
 */
internal class DoubleConversationState : BasePhoneManager() {
    override fun onMuteChanged(muted: Boolean) {
        Logger.info(TAG, "$EVENT -> idle")
        // The log line runs on every change, but only an unmuted change leaves for initState.
        if (!muted) {
            setPhoneState(CallStates.initState)
        }
    }

    override fun onCallCreated(call: RoutineInfo) {
        Logger.info(TAG, "$EVENT -> held")
        if (!user.isGsmIntegrationEnabled || telephonyMgr.findCallById(call.iconUrl) != null) {
            sessionsToDisplay.display(call)
        }
    }

    override fun onCallStateChanged(session: RoutineInfo, cause: CallCause) {
        Logger.info(TAG, "$EVENT -> active with ID:${session.description}")
        if (!user.isGsmIntegrationEnabled || telephonyMgr.findCallById(session.iconUrl) != null) {
            sessionsToDisplay.display(session)
        }
        // Counted after the display above. With a visible session and fewer than two shown
        // sessions, for example one, the state drops to privateCallState.
        if (sessionsToDisplay.count() < 2 && session.isVisible) {
            setPhoneState(CallStates.privateCallState)
        }
    }

    override fun onCallUpdated(session: RoutineInfo, cause: CallCause) {
        if (cause == CallCause.CALLPICKUP || cause == CallCause.TRANSFERRED) {
            Logger.info(TAG, "$EVENT -> picked up or transferred event")
            sessionsToDisplay.dismiss(session)
        } else if (sessionsToDisplay.remove(session)) {
            if (cause == CallCause.CONFERENCED) {
                Logger.info(TAG, "$EVENT -> conference event")
            } else {
                Logger.info(TAG, "$EVENT -> release event")
                setPhoneState(CallStates.privateCallState)
            }
        }
    }

    override fun onCallEventUpdated(session: RoutineInfo, cause: CallCause) {
        // Only TRANSFERRED is handled; outgoing events with any other cause leave the list and
        // state untouched.
        if (cause == CallCause.TRANSFERRED) {
            Logger.info(TAG, "$EVENT -> outgoingRing event")
            sessionsToDisplay.display(session)
            setPhoneState(CallStates.doubleOutgoingRingingState)
        }
    }

    companion object {
        private const val TAG = "DoubleConvers"
        private const val EVENT = "DoubleConvers"
    }
}
