/*
 * Notifies the PinManager that pins changed for the captured peer without naming a pin, by passing
 * null. The argument is only cast to List, so null is accepted.
 */
package pins2;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class SingleValueCallback implements Function1<Object, Unit> {
    public final PinManager pinManager;
    public final String peerId;

    public SingleValueCallback(PinManager pinManager, String peerId) {
        this.pinManager = pinManager;
        this.peerId = peerId;
    }

    @Override
    public final Unit invoke(Object obj) {
        List list = (List) obj;
        this.pinManager.notifyPinsChanged(this.peerId, null);
        return Unit.INSTANCE;
    }
}
