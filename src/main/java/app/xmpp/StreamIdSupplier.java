/*
 * Supplies the connection's streamOpenSent field, boxed, the same value that ProtocolSupplier
 * returns.
 */
package app.xmpp;

import org.jivesoftware.smack.util.Supplier;

public final class StreamIdSupplier implements Supplier {
	public final WebSocketConnection connection;

	public StreamIdSupplier(WebSocketConnection connection) {
		this.connection = connection;
	}

	@Override
	public final Object get() {
		return connection.streamOpenSent;
	}
}
