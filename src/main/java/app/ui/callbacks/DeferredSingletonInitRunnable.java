/*
 * Runnable that, when run, calls process() on the shared RemainingMonitorMessages instance.
 */
package app.ui.callbacks;

import app.config.RemainingMonitorMessages;

public final class DeferredSingletonInitRunnable implements Runnable {
    @Override
    public final void run() {
        RemainingMonitorMessages.INSTANCE.process();
    }
}
