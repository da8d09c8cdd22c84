package pins2;

import java.util.List;

import nd.l_2;

import app.pin.PinMessage;

import yc.c0_2;

public final class MemberPairCallback implements l_2 {
    public final PinManager pinManager;
    public final PinManager.PeerPins peerPins;
    public final PinMessage pinMessage;

    public MemberPairCallback(PinManager pinManager, PinManager.PeerPins peerPins, PinMessage pinMessage) {
        this.pinManager = pinManager;
        this.peerPins = peerPins;
        this.pinMessage = pinMessage;
    }

    @Override // nd.l_2
    public final Object e(Object obj) {
        od.l_2.e((List) obj, "it");
        PinManager pinManager = this.pinManager;
        String peerId = this.peerPins.peerId;
        String str = this.pinMessage.id;
        pinManager.notifyPinsChanged(peerId, str);
        return c0_2.a;
    }
}
