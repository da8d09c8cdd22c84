/*
 * Reads a stored boolean preference on every request and, only when it is true, calls yd.h.e with
 * a new ThrottleInterceptor before continuing the chain.
 */
package app.network.api;

import java.io.IOException;

import infrastructure.Infrastructure;
import infrastructure.ServiceContainer;
import re.f0_2;
import re.w_2;
import we.g_2;

public final class ThrottlingInterceptor implements w_2 {
    @Override // re.w_2
    public final f0_2 a(g_2 chain) throws IOException {
        // The preference is read on each call, so changing it applies from the next request; if it
        // is absent, the value is false.
        boolean bool = ((ServiceContainer) Infrastructure.InstanceHolder.getInstance().getPlatformServices()).configStore.settings.storage.preferences.getBoolean("rainbow.network.throttling", false);
        if (bool) {
            // runs the throttle step to completion before the request goes on
            yd.h.e(new ThrottleInterceptor(2, null));
        }
        return chain.b(chain.e);
    }
}
