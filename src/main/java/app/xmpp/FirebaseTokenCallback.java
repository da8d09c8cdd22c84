/*
 * Takes a push token delivered as a callback argument. A non-empty token is saved in the config
 * store reached through the Infrastructure singleton, while a null or empty token is only logged
 * and changes nothing.
 */
package app.xmpp;

import infrastructure.Infrastructure;
import logging.Logger;

public final class FirebaseTokenCallback implements kotlin.jvm.functions.Function1<String, kotlin.Unit> {
	@Override
	public final kotlin.Unit invoke(String token) {
		if (token == null || token.length() == 0) {
			Logger.debug("XmppPushMgr", "Firebase token is null => ignore it");
		} else {
			Infrastructure.InstanceHolder.getInstance().getPlatformServices().getConfigStore().setPushToken(token);
            Logger.debug("XmppPushMgr", "Firebase token received");
		}
		return kotlin.Unit.INSTANCE;
	}
}
