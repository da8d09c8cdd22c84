/*
 * isReady and isConnected give the same answer, which is true for READY only. isRunning is true
 * for both AUTHENTICATED and READY.
 */
package infrastructure

/**
 * Where the SDK's connection stands: DISCONNECTED, AUTHENTICATED (signed in to the REST server,
 * XMPP not up) or READY (XMPP session authenticated).
 */
enum class ConnectionState {
    DISCONNECTED,
    AUTHENTICATED,
    READY;

    val isReady: Boolean
        get() = this == READY

    /**
     * This is the same test as isReady, so AUTHENTICATED counts as not connected.
     */
    fun isConnected(): Boolean = this == READY

    /** Signed in, whether or not the XMPP session is up. */
    fun isRunning(): Boolean = this != DISCONNECTED
}
