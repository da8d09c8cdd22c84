package pins2;

import java.util.List;

import nd.l_2;

import yc.c0_2;

public final class SingleValueCallback implements l_2 {
    public final PinManager pinManager;
    public final String peerId;

    public SingleValueCallback(PinManager pinManager, String peerId) {
        this.pinManager = pinManager;
        this.peerId = peerId;
    }

    @Override // nd.l_2
    public final Object e(Object obj) {
        List list = (List) obj;
        this.pinManager.notifyPinsChanged(this.peerId, null);
        return c0_2.a;
    }
}
