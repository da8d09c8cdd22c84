package app.xmpp;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.jivesoftware.smack.ConnectionConfiguration;
import logging.Logger;

public final class XmppWebSocketConfiguration extends ConnectionConfiguration {
	public static final int DEFAULT_FLAGS = 0;
	public boolean secure;
	public String path;

	public final URI buildUri() throws URISyntaxException {
		// The scheme is http or https even for a WebSocket. The path is appended right after the
		// port, so it needs a leading slash. A host given as an IP address is kept as the address.
		Object hostName = host != null ? host : hostAddress.getHostAddress();
		String s = new StringBuilder().append(secure ? "https://" : "http://").append(hostName).append(":").append((Object) port).append(path).toString();
		try {
			// The service domain is URL-encoded as UTF-8. If encoding fails, it is logged and the
			// URI is built without the query.
			s = s + "?x-rainbow-xmpp-dom=" + URLEncoder.encode(xmppServiceDomain.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.error("XMPPWebSocketConfiguration", "Impossible to encore serviceName: " + e);
		}
		return new URI(s);
	}

	@Override
	public final org.minidns.dnsname.DnsName getHost() {
		return host;
	}

	public XmppWebSocketConfiguration(ConnectionConfiguration.Builder builder) {
		super(builder);
	}

	public static final class Builder extends ConnectionConfiguration.Builder {
		public boolean secure;
		public String path;

		@Override
		public final XmppWebSocketConfiguration build() {
			XmppWebSocketConfiguration configuration = new XmppWebSocketConfiguration(this);
			configuration.secure = secure;
			// An empty or null path throws here. A path like "ws" becomes "/ws".
			if (path.charAt(0) != '/') {
				configuration.path = "/" + path;
				return configuration;
			}
			configuration.path = path;
			return configuration;
		}

		@Override
		public final ConnectionConfiguration.Builder getThis() {
			return this;
		}
	}
}
