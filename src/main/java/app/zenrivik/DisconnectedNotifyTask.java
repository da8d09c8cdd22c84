/*
 * Runnable that sets the held service's connection state to "DISCONNECTED" when run, and does
 * nothing else.
 */
package app.zenrivik;

import com.torvitec.rainbow.smartcallcontrol.services.RainbowConnectionService;

public final class DisconnectedNotifyTask implements Runnable {

    public final RainbowConnectionService service;

    public DisconnectedNotifyTask(RainbowConnectionService object) {
        this.service = object;
    }

    @Override
    public final void run() {
        service.setConnectionState("DISCONNECTED");
    }
}
