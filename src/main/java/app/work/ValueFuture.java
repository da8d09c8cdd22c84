/*
 * Submits work to an executor for a completer and returns a fixed string at once. A SwitchRunnable
 * of kind 0 is hooked to the completer's future, so finishing that future sets the shared flag and
 * a CallbackRunnable that has not yet started skips the work.
 */
package app.work;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ValueFuture implements l0.d_2.c_2 {
	public final Executor executor;
	public final String value;
	public final nd.a_2 work;

	public ValueFuture(Executor executor, String value, nd.a_2 work) {
		this.executor = executor;
		this.value = value;
		this.work = work;
	}

	@Override
	public final Object a(l0.d_2.a_2 completer) {
		AtomicBoolean cancelled = new AtomicBoolean(false);
		SwitchRunnable switchRunnable = new SwitchRunnable(cancelled, 0);
		FetchContactFromServerCoroutine directExecutor = FetchContactFromServerCoroutine.INSTANCE;
		l0.c_2 cancellationFuture = completer.c;
		// With no future on the completer, the flag is never set and the work always runs.
		if (cancellationFuture != null) {
			cancellationFuture.e(switchRunnable, directExecutor);
		}
		CallbackRunnable callbackRunnable = new CallbackRunnable(cancelled, completer, work);
		executor.execute(callbackRunnable);
		// Handed back before the work has run, so it never reflects the work's result.
		return value;
	}
}
