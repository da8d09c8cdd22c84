package infrastructure

/**
 * Default empty body lets implementers ignore the callback.
 */
interface ConnectionStateListener {
    fun onConnectionStateChanged(newState: ConnectionState) {}
}
