/*
 * Runnable that sets c2cModeAllowed on the held service to true when run; it never sets the flag
 * back to false.
 */
package app.zenrivik;

import com.torvitec.rainbow.smartcallcontrol.services.RainbowConnectionService;

public final class EnableFlagTask implements Runnable {

    public final RainbowConnectionService service;

    public EnableFlagTask(RainbowConnectionService object) {
        this.service = object;
    }

    @Override
    public final void run() {
        service.c2cModeAllowed = true;
    }
}
