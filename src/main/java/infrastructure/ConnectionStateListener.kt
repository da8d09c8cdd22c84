package infrastructure

import infra.rest.listeners.Failure

/**
 * Default empty bodies let implementers ignore the callbacks.
 */
interface ConnectionStateListener {
    fun onConnectionStateChanged(newState: ConnectionState) {}

    /** The session ended on the server side (expired or revoked login). */
    fun onAuthenticationError(failure: Failure) {}
}
