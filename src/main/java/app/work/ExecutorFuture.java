/*
 * Starts work asynchronously for a completer. It first hooks a cancel flag to the completer's
 * future, then submits a CompleterRunnable that shares that flag to the executor. It returns right
 * away, without waiting for the work.
 */
package app.work;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ExecutorFuture implements l0.d_2.c_2 {
	public final Executor executor;
	public final od.m_2 work;

	public ExecutorFuture(Executor executor, nd.a_2 work) {
		this.executor = executor;
		// The work must be an od.m_2 as well as an nd.a_2, or construction fails with a
		// ClassCastException.
		this.work = (od.m_2) work;
	}

	@Override
	public final Object a(l0.d_2.a_2 completer) {
		AtomicBoolean cancelled = new AtomicBoolean(false);
		CancelFlagSetter cancelFlagSetter = new CancelFlagSetter(cancelled);
		FetchContactFromServerCoroutine directExecutor = FetchContactFromServerCoroutine.INSTANCE;
		l0.c_2 cancellationFuture = completer.c;
		// With no future on the completer, no cancel listener is registered, so the flag stays
		// false and the work always runs once the executor picks it up.
		if (cancellationFuture != null) {
			cancellationFuture.e(cancelFlagSetter, directExecutor);
		}
		CompleterRunnable completerRunnable = new CompleterRunnable(cancelled, completer, (nd.a_2) work);
		executor.execute(completerRunnable);
		// Returns a fixed marker object, not the work's result, which reaches the completer later.
		return yc.c0_2.a;
	}
}
