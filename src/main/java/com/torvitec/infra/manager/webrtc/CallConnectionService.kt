/*
 * Bridges the app's call sessions to Android Telecom as self-managed calls. registerPhoneAccounts
 * must succeed first, since it sets the shared telecomManager and the two account handles.
 * addNewCall then picks an account, stores the caller's callback in pendingCallbacks under the
 * session sid and asks Telecom for an incoming or outgoing call. Telecom answers through the
 * onCreate connection callbacks or their failure counterparts, which read the sid back from the
 * request extras, attach the new CallConnection to the session as mediaStats and hand it, or null,
 * to the stored callback before removing it.
 */
package com.torvitec.infra.manager.webrtc

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.telecom.Connection
import android.telecom.ConnectionRequest
import android.telecom.ConnectionService
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import app.session.CallState
import infrastructure.Infrastructure
import logging.Logger
import app.rtc.stats.CallSession
import app.telephony.CallConnection
import androidx.core.content.ContextCompat

class CallConnectionService : ConnectionService() {

    /**
     * Receives the created connection, or null when no connection is made for the call.
     */
    interface ConnectionCallback {
        fun onConnectionCreated(connection: CallConnection?)
    }

    companion object ConnectionHelper {
        private const val TAG = "CallConnectionService"
        /**
         * Set true and false by the two focus callbacks of this service.
         */
        var focusGained = false
        var telecomManager: TelecomManager? = null
        var defaultPhoneAccount: PhoneAccountHandle? = null
        var alternatePhoneAccount: PhoneAccountHandle? = null
        /**
         * Maps a sid to the callback waiting on Telecom; addNewCall adds entries and the create
         * and failure callbacks remove them. Keys are nullable to match sids read from request
         * extras, which may be absent.
         */
        private val pendingCallbacks = mutableMapOf<String?, ConnectionCallback>()

        /**
         * Registers the two self-managed phone accounts of this service (default and alternate)
         * with Telecom.
         */
        fun registerPhoneAccounts(context: Context) {
            // Without a TelecomManager the method returns and the shared fields stay null.
            val telecom = context.getSystemService(TelecomManager::class.java) ?: return
            val component = ComponentName(context, CallConnectionService::class.java)
            val default = PhoneAccountHandle(component, "webrtc")
            val alternate = PhoneAccountHandle(component, "webrtc_alternate")
            try {
                // Both handles get the same app label and the self-managed capability; only their
                // ids differ.
                for (handle in listOf(default, alternate)) {
                    telecom.registerPhoneAccount(
                        PhoneAccount.builder(handle, context.applicationInfo.loadLabel(context.packageManager))
                            .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
                            .build()
                    )
                }
            } catch (e: SecurityException) {
                Logger.error(TAG, "Impossible to register the phone accounts: ", e)
                // On failure the shared fields are not set, so ensureCallsAdded does nothing and
                // addNewCall reports null for every call.
                return
            }
            // Assigned only after both registrations succeed.
            telecomManager = telecom
            defaultPhoneAccount = default
            alternatePhoneAccount = alternate
        }

        @JvmStatic
        fun ensureCallsAdded(context: Context, calls: ArrayList<CallSession>) {
            // Does nothing until registerPhoneAccounts has set both handles.
            if (defaultPhoneAccount == null || alternatePhoneAccount == null) return
            calls.forEach { session ->
                var mediaStats = session.mediaStats
                // A session without a connection is handed to Telecom with no one waiting on the
                // result, hence the no-op callback; a session whose connection is not on hold is
                // marked active again, and held ones are left as they are.
                if (mediaStats == null) {
                    addNewCall(context, session, NoOpConnectionCallback())
                } else if (mediaStats.state != Connection.STATE_HOLDING) {
                    mediaStats = session.mediaStats
                    mediaStats?.setActive()
                }
            }
        }

        @JvmStatic
        fun addNewCall(context: Context, session: CallSession, callback: ConnectionCallback) {
            val sid = session.sid
            // Account choice: with telephony off, default; with telephony on, a mediapillar
            // session gets alternate during a cellular call and default otherwise, and any other
            // session gets alternate.
            val callHandle = if (Infrastructure.InstanceHolder.getInstance().userMgr.user.isTelephonyEnabled) {
                if (session.isMediapillar()) {
                    if (Infrastructure.InstanceHolder.getInstance().phoneStateMachine.isInCellularCall()) alternatePhoneAccount else defaultPhoneAccount
                } else {
                    alternatePhoneAccount
                }
            } else {
                defaultPhoneAccount
            }

            if (callHandle != null) {
                when (session.state) {
                    CallState.ACTIVE, CallState.RINGING_INCOMING -> {
                        Logger.debug(TAG, "Trying to add new incoming call $sid with state ${session.state}")

                        // A second incoming request for a sid still awaiting Telecom returns
                        // without touching the new callback.
                        if (pendingCallbacks.containsKey(sid)) {
                            Logger.debug(TAG, "Already trying to add call $sid, wait for callback in ${pendingCallbacks.keys}")
                            return
                        }

                        // added is Unit once Telecom took the request, the removed callback after
                        // an exception, and null only when telecomManager is null; just that last
                        // case falls through to the final null notification.
                        val added: Any? = try {
                            // Stored before the request so the Telecom callbacks, which look it up
                            // by sid, can find it.
                            pendingCallbacks[sid] = callback
                            val extras = Bundle()
                            // onCreateIncomingConnection reads these two keys back; roomId carries
                            // the session's callType.
                            extras.putString("sid", sid)
                            extras.putString("roomId", session.callType)
                            telecomManager?.addNewIncomingCall(callHandle, extras)
                        } catch (e: Exception) {
                            Logger.errorWithException(TAG, "Impossible to add new incoming call $sid with state ${session.state} :", e)
                            pendingCallbacks[sid]?.onConnectionCreated(null)
                            pendingCallbacks.remove(sid)
                        }
                        if (added != null) return
                    }

                    CallState.RINGING_OUTGOING -> {
                        // Without CALL_PHONE the call is refused at once with a null connection.
                        if (ContextCompat.checkSelfPermission(context, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                            Logger.debug(TAG, "Can not add $sid with state ${session.state} because CALL_PHONE permission is missing")
                            callback.onConnectionCreated(null)
                            return
                        }
                        Logger.debug(TAG, "Trying to add new outgoing call $sid")
                        val placed: Any? = try {
                            pendingCallbacks[sid] = callback
                            val extras = Bundle()
                            val myExtras = Bundle()
                            myExtras.putString("sid", sid)
                            // The sid goes inside EXTRA_OUTGOING_CALL_EXTRAS, which Telecom passes
                            // on as the request extras read in onCreateOutgoingConnection.
                            extras.putBundle(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, myExtras)
                            extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, callHandle)
                            telecomManager?.placeCall(Uri.parse("sip:$sid"), extras)
                        } catch (e: Exception) {
                            Logger.errorWithException(TAG, "Impossible to add new outgoing call $sid :", e)
                            pendingCallbacks[sid]?.onConnectionCreated(null)
                            pendingCallbacks.remove(sid)
                        }
                        // Same outcome rules as the incoming case above.
                        if (placed != null) return
                    }

                    else -> {
                        // Any other session state cannot be added and is refused at once.
                        Logger.debug(
                            TAG, "Can not add $sid with state ${session.state} because operation is not permitted"
                        )
                        callback.onConnectionCreated(null)
                        return
                    }
                }
            }

            // No phone account handle, or no telecom manager to hand the call to
            Logger.debug(TAG, "PhoneAccountHandler is not available")
            // Reached with no account handle, or when telecomManager was null for either request.
            callback.onConnectionCreated(null)
        }

        private fun applyCallerDisplayName(connection: CallConnection, session: CallSession?, roomId: String?) {
            val callType = session?.callType
            // First match wins: the room name for the session's callType, else the peer's display
            // name, else the room name for roomId. A session with a callType but no matching room
            // sets no name at all, without trying the peer.
            val callerDisplayName = when {
                callType != null -> Infrastructure.InstanceHolder.getInstance().roomMgr.findRoomByJid(callType)?.name
                session != null -> session.peer.getDisplayName("")
                roomId != null -> Infrastructure.InstanceHolder.getInstance().roomMgr.findRoomByJid(roomId)?.name
                else -> null
            }
            if (callerDisplayName != null) {
                connection.setCallerDisplayName(callerDisplayName, TelecomManager.PRESENTATION_ALLOWED)
                // The same text also becomes the connection address, parsed as a Uri.
                connection.setAddress(Uri.parse(callerDisplayName), TelecomManager.PRESENTATION_ALLOWED)
            }
        }
    }

    override fun onConnectionServiceFocusGained() {
        Logger.debug(TAG, "onConnectionServiceFocusGained")
        focusGained = true
    }

    override fun onConnectionServiceFocusLost() {
        Logger.debug(TAG, "onConnectionServiceFocusLost")
        focusGained = false
    }

    override fun onCreateIncomingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ): Connection? {
        Logger.debug(TAG, "onCreateIncomingConnection $request")
        val sid = request?.extras?.getString("sid")
        val roomId = request?.extras?.getString("roomId")
        // A missing sid gives a connection with an empty id.
        val connection = CallConnection(sid ?: "")
        connection.connectionProperties = Connection.PROPERTY_SELF_MANAGED
        connection.connectionCapabilities = Connection.CAPABILITY_HOLD or Connection.CAPABILITY_SUPPORT_HOLD
        connection.audioModeIsVoip = true
        // Get new incoming call
        val session = Infrastructure.InstanceHolder.getInstance().telephonyMgr.findCall(sid)
        // A null session is accepted only for the two fixed sids; those connections ring, get no
        // mediaStats and can take their name only from roomId.
        if (session == null && sid != "IncomingConferenceSid" && sid != "IncomingAlertSid") {
            Logger.warning(TAG, "onCreateIncomingConnection call doesn't exist anymore, don't create a connection!")
            return null
        }

        // An already active session shows as active at once; every other state, and a missing
        // session, rings.
        if (session?.state == CallState.ACTIVE) {
            connection.setActive()
        } else {
            connection.setRinging()
        }
        session?.mediaStats = connection
        applyCallerDisplayName(connection, session, roomId)
        // Notifies the waiting caller and drops its entry so a later addNewCall for the same sid
        // is accepted again.
        pendingCallbacks[sid]?.onConnectionCreated(connection)
        pendingCallbacks.remove(sid)
        return connection
    }

    override fun onCreateIncomingConnectionFailed(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ) {
        Logger.error(TAG, "onCreateIncomingConnectionFailed $request")
        val sid = request?.extras?.getString("sid")
        // The caller learns of the failure through a null connection, and the entry is freed.
        pendingCallbacks[sid]?.onConnectionCreated(null)
        pendingCallbacks.remove(sid)
    }

    override fun onCreateOutgoingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ): Connection? {
        Logger.debug(TAG, "onCreateOutgoingConnection $request")
        val sid = request?.extras?.getString("sid")
        val connection = CallConnection(sid ?: "")
        connection.connectionProperties = Connection.PROPERTY_SELF_MANAGED
        connection.connectionCapabilities =
            Connection.CAPABILITY_HOLD or Connection.CAPABILITY_SUPPORT_HOLD
        connection.audioModeIsVoip = true
        // Unlike the incoming path, a missing session still yields a dialing connection, just
        // without mediaStats or a caller name.
        connection.setDialing()
        // Get new outgoing call
        val session = Infrastructure.InstanceHolder.getInstance().telephonyMgr.findCall(sid)
        session?.mediaStats = connection
        applyCallerDisplayName(connection, session, null)
        pendingCallbacks[sid]?.onConnectionCreated(connection)
        pendingCallbacks.remove(sid)
        return connection
    }

    override fun onCreateOutgoingConnectionFailed(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ) {
        Logger.error(TAG, "onCreateOutgoingConnectionFailed $request")
        val sid = request?.extras?.getString("sid")
        // Same cleanup as the incoming failure.
        pendingCallbacks[sid]?.onConnectionCreated(null)
        pendingCallbacks.remove(sid)
    }
}
