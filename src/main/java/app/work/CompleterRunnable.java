/*
 * Runs work on an executor thread unless a shared cancel flag is already set. It passes the
 * returned value to completer.a, or passes any thrown Throwable to completer.b.
 */
package app.work;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CompleterRunnable implements Runnable {
	public final AtomicBoolean cancelled;
	public final l0.d_2.a_2 completer;
	public final od.m_2 work;

	public CompleterRunnable(AtomicBoolean cancelled, l0.d_2.a_2 completer, nd.a_2 work) {
		this.cancelled = cancelled;
		this.completer = completer;
		// The work must also be an od.m_2. Any other nd.a_2 fails here with a ClassCastException
		// before anything is scheduled.
		this.work = (od.m_2) work;
	}

	@Override
	public final void run() {
		l0.d_2.a_2 completer = this.completer;
		od.m_2 work = this.work;
		// Skip the work once the future has been cancelled
		if (cancelled.get()) {
			return;
		}
		try {
			completer.a(((nd.a_2) work).a());
		} catch (Throwable e) {
			completer.b(e);
		}
	}
}
