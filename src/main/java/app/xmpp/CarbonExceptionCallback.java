package app.xmpp;

import org.jivesoftware.smack.util.ExceptionCallback;
import logging.Logger;

public final class CarbonExceptionCallback implements ExceptionCallback {
	@Override
	public final void processException(Object o) {
		// Non-Exception values throw ClassCastException.
		Exception exception = (Exception) o;
		od.l_2.e(exception, "exception");
		Logger.errorWithThrowable("XmppConnection", "Carbon Exception callback : ", exception);
	}
}
