/*
 * Represents the close element of the XMPP WebSocket framing namespace as a Nonza, so it can be
 * sent like any other top-level element.
 */
package app.xmpp;

import org.jivesoftware.smack.packet.Nonza;
import org.jivesoftware.smack.packet.XmlEnvironment;

public final class CloseNonza implements Nonza {
	@Override
	public final String getElementName() {
		return "close";
	}

	@Override
	public final String getNamespace() {
		return "urn:ietf:params:xml:ns:xmpp-framing";
	}

	@Override
	public final CharSequence toXML(XmlEnvironment environment) {
		// Ignores the environment and returns a fixed string. It must stay in sync with the
		// element name and namespace above.
		return "<close xmlns='urn:ietf:params:xml:ns:xmpp-framing'/>";
	}
}
