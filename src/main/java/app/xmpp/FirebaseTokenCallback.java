package app.xmpp;

import infrastructure.Infrastructure;
import infrastructure.ServiceContainer;
import logging.Logger;

public final class FirebaseTokenCallback implements nd.l_2 {
	@Override
	public final Object e(Object o) {
		String token = (String) o;
		// Null or empty tokens are never stored, so a previously saved token stays in place.
		if (token == null || token.length() == 0) {
			Logger.debug("XmppPushMgr", "Firebase token is null => ignore it");
		} else {
			((ServiceContainer) Infrastructure.InstanceHolder.getInstance().getPlatformServices()).configStore.setPushToken(token);
            Logger.debug("XmppPushMgr", "Firebase token received");
		}
		return yc.c0_2.a;
	}
}
