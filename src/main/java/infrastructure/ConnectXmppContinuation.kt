/*
 * Creates the connection and loads databases when not yet connected. It sets the state to
 * AUTHENTICATED if it is still not connected afterwards, then reports success. The finally block
 * launches the real XMPP connect on the IO dispatcher. That launch happens even if setup throws,
 * and the exception still propagates to the caller.
 */
package infrastructure

import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger

class ConnectXmppContinuation(
    private val infrastructure: Infrastructure,
) {
    suspend fun run(): RainbowResult<Unit> {
        Logger.info("Infrastructure", ">connectToXMPPServer")
        return try {
            if (!infrastructure.connection.state.isConnected()) {
                infrastructure.createConnectionAndLoadDatabases()
            }
            if (!infrastructure.connection.state.isConnected()) {
                infrastructure.connection.setState(ConnectionState.AUTHENTICATED)
            }
            RainbowResult.success(Unit)
        } finally {
            infrastructure.services.launch(Dispatchers.IO) {
                ConnectXmppErrorHandlerContinuation(infrastructure).run()
            }
        }
    }
}
