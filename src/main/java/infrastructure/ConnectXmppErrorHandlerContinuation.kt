package infrastructure

import logging.Logger

class ConnectXmppErrorHandlerContinuation(
    private val infrastructure: Infrastructure,
) {
    suspend fun run() {
        try {
            Logger.info("Infrastructure", "Connect BEGIN ")
            // Connect and login run only when not yet connected.
            if (!infrastructure.getConnection().state.isConnected()) {
                infrastructure.xmppConnection?.let { xmpp ->
                    Logger.debug("XmppConnection", ">connect")
                    xmpp.connection?.connect()
                    xmpp.connection?.login(xmpp.username, xmpp.password, xmpp.resourceName())
                }
            }
            // Checked again after login, so a connection that succeeded here is then disconnected.
            if (infrastructure.getConnection().state.isConnected()) {
                Logger.info("Infrastructure", "EndAsked and already connected -> disconnect")
                infrastructure.xmppConnection?.disconnect()
            }
        } catch (e: Exception) {
            // An exception is reported only while the connection is still running; after a stop it
            // is just logged.
            if (infrastructure.getConnection().state.isRunning()) {
                Logger.error("Infrastructure", "Impossible to start xmpp connection", e)
                infrastructure.getConnection().reportError(e)
            } else {
                Logger.warn("Infrastructure", "Already stopped, ignore exception: ", e)
            }
        }
    }
}
