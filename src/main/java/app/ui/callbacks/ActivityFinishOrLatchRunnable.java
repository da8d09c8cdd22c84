/*
 * Finishes a DialogActivity for kind 0 or counts down a CountDownLatch for any other kind, casting
 * the untyped target to match. A kind and target that don't match fail with ClassCastException.
 */
package app.ui.callbacks;

import com.torvitec.rainbow.smartcallcontrol.DialogActivity;

import java.util.concurrent.CountDownLatch;

public final class ActivityFinishOrLatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ActivityFinishOrLatchRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((DialogActivity) this.target).finish();
                break;
            default:
                ((CountDownLatch) this.target).countDown();
                break;
        }
    }
}
