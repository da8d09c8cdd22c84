/*
 * Performs the XMPP connect and login when the connection is not yet connected. It then honours a
 * pending stop. Any exception is reported to the connection only while it is still running;
 * otherwise the exception is just logged.
 */
package infrastructure

import logging.Logger

class ConnectXmppErrorHandlerContinuation(
    private val infrastructure: Infrastructure,
) {
    suspend fun run() {
        try {
            Logger.info("Infrastructure", "Connect BEGIN ")
            if (!infrastructure.connection.state.isConnected()) {
                infrastructure.xmppConnection?.let { xmpp ->
                    Logger.debug("XmppConnection", ">connect")
                    // Both calls are skipped silently when the inner connection is null; login
                    // uses the stored credentials and resource name.
                    xmpp.connection?.connect()
                    xmpp.connection?.login(xmpp.username, xmpp.password, xmpp.resourceName())
                }
            }
            // A stop asked for while connecting is honoured once connected.
            if (infrastructure.xmppConnection?.endAsked == true && infrastructure.connection.state.isConnected()) {
                Logger.info("Infrastructure", "EndAsked and already connected -> disconnect")
                infrastructure.xmppConnection?.disconnect()
            }
        } catch (e: Exception) {
            // An exception after the connection was stopped is expected noise, so it is not
            // reported as an error.
            if (infrastructure.connection.state.isRunning()) {
                Logger.error("Infrastructure", "Impossible to start xmpp connection", e)
                infrastructure.connection.reportError(e)
            } else {
                Logger.warn("Infrastructure", "Already stopped, ignore exception: ", e)
            }
        }
    }
}
