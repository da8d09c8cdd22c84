package app.network.api;

import k6.a_2;
import logging.Logger;
import od.l_2;

/**
 * Sends each RestRequest log line to the info level.
 */
public final class RestRequestInfoLogger implements a_2.b_2 {

    @Override // k6.a_2.b_2
    public final void a(String it) {
        l_2.e(it, "it");

        Logger.info("RestRequest", it);
    }
}
