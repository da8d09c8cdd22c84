/*
 * Runnable that builds a LaunchUpdateJob for its QuoteAppWidget and runs it inside runBlocking, so
 * the calling thread waits until the suspended update has finished.
 */
package app.config;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

public final class WidgetRefreshTask implements Runnable {
    public final QuoteAppWidget owner;

    public WidgetRefreshTask(QuoteAppWidget owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> new LaunchUpdateJob(owner).run(continuation));
        } catch (Throwable throwable) {
            // Checked throwables escape run unwrapped through the generic rethrow; it never
            // returns, and the throw only satisfies the compiler.
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
