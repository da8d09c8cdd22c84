package app.xmpp;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.Stanza;

import okhttp3.WebSocket;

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
		WebSocketConnection connection = writer.connection();
		WebSocket webSocket = connection.webSocket;
		if (webSocket != null) {
			// The socket drops the text when it is closing or has failed, and closes itself
			// (1001, going away) rather than queue more than 16 MiB.
			webSocket.send(text);
		}
		// Only stanzas reach the sending listeners. Nonzas such as close do not.
		if (packet instanceof Stanza) {
			connection.firePacketSending((Stanza) packet);
		}
	}
}
