/*
 * Sets a shared AtomicBoolean to true when run, which stops the paired work from starting.
 */
package app.work;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CancelFlagSetter implements Runnable {
	public final AtomicBoolean cancelled;

	public CancelFlagSetter(AtomicBoolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	public final void run() {
		cancelled.set(true);
	}
}
