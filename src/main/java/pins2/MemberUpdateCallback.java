/*
 * Sends the same notification as MemberPairCallback, but names the pin by the id string captured
 * at construction. A null argument fails the check, and a non-List throws ClassCastException.
 */
package pins2;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class MemberUpdateCallback implements Function1<Object, Unit> {
    public final PinManager pinManager;
    public final PinManager.PeerPins peerPins;
    public final String pinId;

    public MemberUpdateCallback(PinManager pinManager, PinManager.PeerPins peerPins, String pinId) {
        this.pinManager = pinManager;
        this.peerPins = peerPins;
        this.pinId = pinId;
    }

    @Override
    public final Unit invoke(Object obj) {
        Intrinsics.checkNotNullParameter((List) obj, "it");
        PinManager pinManager = this.pinManager;
        // peerId is read from peerPins at invocation time.
        String peerId = this.peerPins.peerId;
        String str = this.pinId;
        pinManager.notifyPinsChanged(peerId, str);
        return Unit.INSTANCE;
    }
}
