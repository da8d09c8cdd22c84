/*
 * Supplies the connection's streamOpenSent field, boxed. StreamIdSupplier returns the same field.
 */
package app.xmpp;

import org.jivesoftware.smack.util.Supplier;

public final class ProtocolSupplier implements Supplier {
	public final WebSocketConnection connection;

	public ProtocolSupplier(WebSocketConnection connection) {
		this.connection = connection;
	}

	@Override
	public final Object get() {
		return connection.streamOpenSent;
	}
}
