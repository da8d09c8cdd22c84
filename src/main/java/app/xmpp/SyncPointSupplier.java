/*
 * Supplies true once the connection's sync point has succeeded or a stream management failure has
 * been recorded.
 */
package app.xmpp;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.util.Supplier;

public final class SyncPointSupplier implements Supplier {
	public final Object connection;

	public SyncPointSupplier(Object connection) {
		this.connection = connection;
	}

	@Override
	public Object get() {
		// The stored Object must be a WebSocketConnection, or this cast throws on every call.
		WebSocketConnection connection = (WebSocketConnection) this.connection;
		return connection.isSyncPointSuccessful() || connection.smFailed != null;
	}
}
