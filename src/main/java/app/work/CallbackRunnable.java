/*
 * Runs one piece of work on whatever thread executes it and passes the outcome to a completer. The
 * result goes to completer.a and any thrown Throwable goes to completer.b. If the shared cancel
 * flag is already set, nothing runs and the completer is not called.
 */
package app.work;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CallbackRunnable implements Runnable {
	public final AtomicBoolean cancelled;
	public final l0.d_2.a_2 completer;
	public final nd.a_2 work;

	public CallbackRunnable(AtomicBoolean cancelled, l0.d_2.a_2 completer, nd.a_2 work) {
		this.cancelled = cancelled;
		this.completer = completer;
		this.work = work;
	}

	@Override
	public final void run() {
		l0.d_2.a_2 completer = this.completer;
		nd.a_2 work = this.work;
		if (cancelled.get()) {
			return;
		}
		try {
			completer.a(work.a());
		} catch (Throwable e) {
			completer.b(e);
		}
	}
}
