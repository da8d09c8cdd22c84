package app.network.api;

import java.io.IOException;

import infrastructure.Infrastructure;
import re.f0_2;
import re.w_2;
import we.g_2;

/**
 * Fails fast with NoConnectivityException when offline, so no request is attempted.
 */
public final class ConnectionCheckInterceptor implements w_2 {
    @Override // re.w_2
    public final f0_2 a(g_2 chain) throws IOException {
        if (!Infrastructure.InstanceHolder.getInstance().getDataNetworkMonitor().isConnected) {
            throw new NoConnectivityException();
        }
        return chain.b(chain.e);
    }
}
