/*
 * Supplies the connection's smEnabled field, boxed, each time get is called.
 */
package app.xmpp;

import org.jivesoftware.smack.util.Supplier;

public final class ReaderSupplier implements Supplier {
	public final WebSocketConnection connection;

	public ReaderSupplier(WebSocketConnection connection) {
		this.connection = connection;
	}

	@Override
	public final Object get() {
		return connection.smEnabled;
	}
}
