package app.work;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One runnable class with two behaviours chosen by kind. The target's runtime type must match the
 * kind, or the cast throws.
 */
public final class SwitchRunnable implements Runnable {
	public final int kind;
	public final Object target;

	public SwitchRunnable(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		int kind = this.kind;
		Object target = this.target;
		// kind 0 marks a cancellation flag, any other kind acts on the target object
		switch (kind) {
			case 0:
				((AtomicBoolean) target).set(true);
				return;
			default:
				u3.e_2.d((u3.e_2) target);
				return;
		}
	}
}
