/*
 * Orders two CallSession values by screenSharing alone, sharing sessions first: with o sharing and
 * o1 not, Boolean.compare(false, true) gives -1, and equal flags give 0.
 */
package app.telephony;

import app.rtc.stats.CallSession;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class CallLastUpdateComparator implements Function2 {
    @Override
    public final Object invoke(Object o, Object o1) {
        CallSession callSession = (CallSession) o;
        CallSession otherCallSession = (CallSession) o1;
        Intrinsics.checkNotNullParameter(callSession, "o1");
        Intrinsics.checkNotNullParameter(otherCallSession, "o2");
        return Boolean.compare(otherCallSession.screenSharing, callSession.screenSharing);
    }
}
