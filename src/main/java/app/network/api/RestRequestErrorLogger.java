package app.network.api;

import java.nio.Buffer;

import org.jivesoftware.smack.tcp.XmppTcpTransportModule;
import org.jivesoftware.smack.util.CollectionUtil;

import k6.a_2;
import logging.Logger;
import od.l_2;

/**
 * Sends RestRequest log lines to the error level and also serves as a buffer predicate.
 */
public final class RestRequestErrorLogger implements a_2.b_2, CollectionUtil.Predicate {
    @Override // k6.a_2.b_2
    public void a(String it) {
        l_2.e(it, "it");
        Logger.error("RestRequest", it);
    }

    @Override
    public boolean test(Object object) {
        // The predicate result comes entirely from XmppTcpTransportModule.a.
        return XmppTcpTransportModule.a((Buffer) object);
    }
}
