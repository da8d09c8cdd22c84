/*
 * Handles a forced request to open the session. It clears the pending-open flag and subscribes the
 * session to the call context's network updates. Without a data network it only re-registers the
 * default network callback so network state is refreshed. With a network it records availability
 * and, if the session is not connected, resets the reconnection manager and starts a new
 * connection.
 */
package app.xmpp;

import android.net.ConnectivityManager;

import org.jivesoftware.smack.ReconnectionManager;
import logging.Logger;
import app.network.CallContext;

public final class ForceOpenRunnable implements Runnable {
	public final XmppSession pushManager;

	public ForceOpenRunnable(XmppSession pushManager) {
		this.pushManager = pushManager;
	}

	@Override
	public final void run() {
		Logger.debug("XmppConnection", ">forceOpenWebSocket");
		XmppSession pushManager = this.pushManager;
		// Cleared before any check, so the flag is false on every exit path.
		pushManager.openRequested = false;
		CallContext callContext = pushManager.callContext;
		// The session follows the data network from now on (a set: added once).
		callContext.listeners.add(pushManager);
		if (!callContext.networkAvailable) {
			Logger.debug("XmppConnection", "DataNetwork Not Available");
			CallContext.NetworkCallback networkCallback = callContext.networkCallback;
			ConnectivityManager connectivityManager = callContext.connectivityManager;
			if (!callContext.networkAvailable) {
				Logger.debug("DataNetworkMonitor", "RefreshNetworkState");
				if (connectivityManager != null) {
					// Unregistering first lets the same callback object be registered again, since
					// ConnectivityManager refuses a callback that is already registered.
					connectivityManager.unregisterNetworkCallback(networkCallback);
				}
				if (connectivityManager != null) {
					connectivityManager.registerDefaultNetworkCallback(networkCallback);
					return;
				}
			}
		} else {
			pushManager.updateNetworkState(true);
			if (pushManager.isConnected()) {
				Logger.warning("XmppConnection", "Already connected, do nothing");
			} else if (pushManager.connection != null) {
				ReconnectionManager rm = pushManager.reconnectionManager;
				// All reconnection steps, including connect, sit inside this check. Without a
				// ReconnectionManager, a disconnected session is left untouched.
				if (rm != null) {
					rm.abortPossiblyRunningReconnection();
					ReconnectionManager reconnectionManager1 = pushManager.reconnectionManager;
					if (reconnectionManager1 != null) {
						reconnectionManager1.enableAutomaticReconnection();
					}
					ReconnectionManager reconnectionManager2 = pushManager.reconnectionManager;
					if (reconnectionManager2 != null) {
						// Sets a fixed reconnection delay of 0.
						reconnectionManager2.setFixedDelay(0);
					}
					pushManager.connect();
					WebSocketConnection xmppConnection = pushManager.connection;
					if (xmppConnection != null) {
						// Runs after connect, on the connection object present at that moment.
						xmppConnection.forceReconnection();
					}
				}
			}
		}
	}
}
