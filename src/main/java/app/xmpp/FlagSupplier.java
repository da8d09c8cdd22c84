/*
 * Supplies the connection's compressionActive field, boxed, each time get is called.
 */
package app.xmpp;

import org.jivesoftware.smack.util.Supplier;

public final class FlagSupplier implements Supplier {
	public final WebSocketConnection connection;

	public FlagSupplier(WebSocketConnection connection) {
		this.connection = connection;
	}

	@Override
	public final Object get() {
		return connection.compressionActive;
	}
}
