package app.network.api;

import logging.Logger;
import logging.RestLoggingInterceptor;

/**
 * Sends RestRequest log lines to the error level.
 */
public final class RestRequestErrorLogger implements RestLoggingInterceptor.Logger {
    @Override
    public void log(String it) {
        Logger.error("RestRequest", it);
    }
}
