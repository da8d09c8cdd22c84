/*
 * Logs any exception passed in as an error with its stack trace under the "XmppConnection" tag,
 * and does not rethrow it.
 */
package app.xmpp;

import org.jivesoftware.smack.util.ExceptionCallback;
import logging.Logger;

public final class CarbonExceptionCallback implements ExceptionCallback<Exception> {
	@Override
	public final void processException(Exception exception) {
		Logger.errorWithThrowable("XmppConnection", "Carbon Exception callback : ", exception);
	}
}
