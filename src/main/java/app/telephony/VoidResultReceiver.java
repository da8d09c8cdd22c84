package app.telephony;

import android.os.OutcomeReceiver;
import android.telecom.CallEndpointException;

/**
 * Receiver of an audio endpoint change whose result carries nothing; it ignores the value.
 */
public final class VoidResultReceiver implements OutcomeReceiver<Void, CallEndpointException> {
    @Override // android.os.OutcomeReceiver
    public void onResult(Void result) {
    }
}
