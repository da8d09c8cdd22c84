/*
 * Supplies the connection's saslDone field, boxed, each time get is called.
 */
package app.xmpp;

import org.jivesoftware.smack.util.Supplier;

public final class ErrorSupplier implements Supplier {
	public final WebSocketConnection connection;

	public ErrorSupplier(WebSocketConnection connection) {
		this.connection = connection;
	}

	@Override
	public final Object get() {
		return connection.saslDone;
	}
}
