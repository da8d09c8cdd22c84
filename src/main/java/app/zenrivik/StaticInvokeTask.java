/*
 * Runnable that, when run, flushes pending reads through the MessageReadMarker singleton.
 */
package app.zenrivik;

import app.config.MessageReadMarker;

public final class StaticInvokeTask implements Runnable {

    public StaticInvokeTask() {
    }

    @Override
    public final void run() {
        MessageReadMarker.INSTANCE.flushPendingReads();
    }
}
