/*
 * Callback that, once invoked with a non-null List, tells the PinManager that pins changed for the
 * captured peer, naming the captured message's id. The list contents are not read.
 */
package pins2;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlin.jvm.functions.Function1;

import app.pin.PinMessage;

import kotlin.Unit;

public final class MemberPairCallback implements Function1<Object, Unit> {
    public final PinManager pinManager;
    public final PinManager.PeerPins peerPins;
    public final PinMessage pinMessage;

    public MemberPairCallback(PinManager pinManager, PinManager.PeerPins peerPins, PinMessage pinMessage) {
        this.pinManager = pinManager;
        this.peerPins = peerPins;
        this.pinMessage = pinMessage;
    }

    @Override
    public final Unit invoke(Object obj) {
        Intrinsics.checkNotNullParameter((List) obj, "it");
        PinManager pinManager = this.pinManager;
        // The peer id and the message id are read when the callback is invoked, not when it is
        // built.
        String peerId = this.peerPins.peerId;
        String str = this.pinMessage.id;
        pinManager.notifyPinsChanged(peerId, str);
        return Unit.INSTANCE;
    }
}
