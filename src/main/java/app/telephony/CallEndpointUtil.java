/*
 * Reads a telecom CallEndpoint's type; a null endpoint throws NullPointerException.
 */
package app.telephony;

import android.telecom.CallEndpoint;

public final class CallEndpointUtil {
    public static void logEndpointType(CallEndpoint endpoint) {
        endpoint.getEndpointType();
    }
}
