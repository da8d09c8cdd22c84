package pins2;

import java.util.List;

import nd.l_2;

import yc.c0_2;

public final class MemberUpdateCallback implements l_2 {
    public final PinManager pinManager;
    public final PinManager.PeerPins peerPins;
    public final String pinId;

    public MemberUpdateCallback(PinManager pinManager, PinManager.PeerPins peerPins, String pinId) {
        this.pinManager = pinManager;
        this.peerPins = peerPins;
        this.pinId = pinId;
    }

    @Override // nd.l_2
    public final Object e(Object obj) {
        od.l_2.e((List) obj, "it");
        PinManager pinManager = this.pinManager;
        String peerId = this.peerPins.peerId;
        String str = this.pinId;
        pinManager.notifyPinsChanged(peerId, str);
        return c0_2.a;
    }
}
