package app.telephony;

import android.os.OutcomeReceiver;

/**
 * Receiver whose result carries nothing; it only reads the shared status field and ignores the
 * value.
 */
public final class VoidResultReceiver implements OutcomeReceiver {
    @Override // android.os.OutcomeReceiver
    public void onResult(Object result) {
        Void res = (Void) result;
        int i = FetchDirectoryContactsByIdsCoroutine.status;
    }
}
