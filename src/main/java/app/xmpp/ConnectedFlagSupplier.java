/*
 * Supplies Boolean true only while the connection is marked opened and has no recorded
 * lastException.
 */
package app.xmpp;

import org.jivesoftware.smack.util.Supplier;

public final class ConnectedFlagSupplier implements Supplier {
	public final WebSocketConnection connection;

	public ConnectedFlagSupplier(WebSocketConnection connection) {
		this.connection = connection;
	}

	@Override
	public final Object get() {
		WebSocketConnection connection = this.connection;
		return connection.opened && connection.lastException == null;
	}
}
