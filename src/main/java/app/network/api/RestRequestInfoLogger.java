/*
 * Forwards each line from RestLoggingInterceptor to Logger at info level with the tag RestRequest.
 */
package app.network.api;

import logging.Logger;
import logging.RestLoggingInterceptor;

public final class RestRequestInfoLogger implements RestLoggingInterceptor.Logger {

    @Override
    public final void log(String it) {
        Logger.info("RestRequest", it);
    }
}
