package app.xmpp;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.Stanza;

public final class SendPacketRunnable implements Runnable {
	public final WebSocketConnection.PacketWriter writer;
	public final Element packet;

	public SendPacketRunnable(WebSocketConnection.PacketWriter writer, Element packet) {
		this.writer = writer;
		this.packet = packet;
	}

	@Override
	public final void run() {
		WebSocketConnection.PacketWriter writer = this.writer;
		Element packet = this.packet;
		String text = packet.toXML().toString();
		WebSocketConnection connection = writer.connection;
		hf.h webSocket = connection.webSocket;
		if (webSocket != null) {
			// Null check required before building the payload.
			od.l_2.e(text, "text");
			jf.k_2 empty = jf.k_2.y;
			jf.k_2 payload = jf.k_2.a_2.c(text);
			// Queue accounting and the closed checks share the socket's lock so concurrent sends
			// cannot exceed the limit.
			synchronized (webSocket) {
				// The text is silently dropped when the socket is closing or has failed. Sending
				// listeners still fire below.
				if (!webSocket.u && !webSocket.r) {
					long queueSize = webSocket.q;
					byte[] data = payload.c;
					// Close the socket instead of queueing beyond 16 MiB of pending data
					if (data.length + queueSize > 16777216L) {
						// 1001 is the WebSocket "going away" close code.
						webSocket.h(1001, null);
					} else {
						webSocket.q = queueSize + data.length;
						webSocket.p.add(new hf.h.b_2(payload));
						webSocket.k();
					}
				}
			}
		}
		// Only stanzas reach the sending listeners. Nonzas such as close do not.
		if (packet instanceof Stanza) {
			connection.firePacketSendingListeners((Stanza) packet);
		}
	}
}
