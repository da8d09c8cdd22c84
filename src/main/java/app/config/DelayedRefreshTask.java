package app.config;

import coroutines.CoroutineLauncher;

public final class DelayedRefreshTask implements Runnable {
	public final WidgetController owner;

	public DelayedRefreshTask(WidgetController owner) {
		this.owner = owner;
	}

    @Override
	public final void run() {
		try {
            // Blocks the calling thread until the update finishes. When posted by the refresh
            // actions, that is the main thread.
            CoroutineLauncher.runBlocking(new SmallAppWidgetLaunchUpdate(owner, null));
		} catch (Throwable throwable) {
			// Any throwable, checked or not, propagates unchanged.
			throw rethrow(throwable);
		}
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
