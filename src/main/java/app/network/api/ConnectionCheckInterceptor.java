/*
 * Fails a request before it is sent whenever the shared network monitor reports no network, and
 * otherwise passes the request on unchanged.
 */
package app.network.api;

import java.io.IOException;

import infrastructure.Infrastructure;
import okhttp3.Interceptor;
import okhttp3.Response;

public final class ConnectionCheckInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        if (!Infrastructure.InstanceHolder.getInstance().getDataNetworkMonitor().networkAvailable) {
            // Thrown before chain.proceed, so no call is attempted.
            throw new NoConnectivityException();
        }
        return chain.proceed(chain.request());
    }
}
