/*
 * Serves as the body of the packet writer's thread. It logs start under the writer's name, runs
 * writePackets and always logs exit, even when writing throws.
 */
package app.xmpp;

import logging.Logger;

public final class ConnectionThreadRunnable implements Runnable {
	public final WebSocketConnection.PacketWriter writer;

	public ConnectionThreadRunnable(WebSocketConnection.PacketWriter writer) {
		this.writer = writer;
	}

	@Override
	public final void run() {
		WebSocketConnection.PacketWriter writer = this.writer;
		String name = writer.writerName;
		// Read at start, so the exit line shows the name as it was when the thread began.
		String exitName = writer.writerName;
		Logger.trace("XMPPWebSocketConnection", name + " start");
		try {
			WebSocketConnection.PacketWriter.writePackets(writer);
		} finally {
			Logger.trace("XMPPWebSocketConnection", exitName + " exit");
		}
	}
}
