/*
 * Runnable that synchronously runs the small-widget update for its WidgetUpdater by blocking the
 * current thread until launchUpdate finishes. Any throwable, checked or not, propagates out of run
 * unchanged.
 */
package app.config;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

public final class DelayedRefreshTask implements Runnable {
	public final WidgetUpdater owner;

	public DelayedRefreshTask(WidgetUpdater owner) {
		this.owner = owner;
	}

    @Override
	public final void run() {
		try {
            // runBlocking holds the calling thread, which is the main thread when the task is
            // posted through a main-looper Handler, until the suspended update completes.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> SmallAppWidgetLaunchUpdateKt.launchUpdate(owner, continuation));
		} catch (Throwable throwable) {
			// rethrow never returns; the throw only satisfies the compiler.
			throw rethrow(throwable);
		}
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
