/*
 * Runs work and reports its outcome twice: first to the live data through g, then to the
 * completer. Success publishes the shared SUCCESS state and completes with it. A throw publishes a
 * new Failure and fails the completer with the same throwable. The flag read once from m3.b_2.a()
 * controls both onStart and onEnd, so they are called as a pair or not at all.
 */
package app.work;

public final class WorkerRunnable implements Runnable {
	public final Worker worker;
	public final String tag;
	public final nd.a_2 work;
	public final androidx.lifecycle.u_2 liveData;
	public final l0.d_2.a_2 completer;

	public WorkerRunnable(Worker worker, String tag, nd.a_2 work, androidx.lifecycle.u_2 liveData, l0.d_2.a_2 completer) {
		this.worker = worker;
		this.tag = tag;
		this.work = work;
		this.liveData = liveData;
		this.completer = completer;
	}

	@Override
	public final void run() {
		String tag = this.tag;
		nd.a_2 work = this.work;
		androidx.lifecycle.u_2 liveData = this.liveData;
		l0.d_2.a_2 completer = this.completer;
		Worker worker = this.worker;
		// Fails with a NullPointerException right here if the worker is null, before any work
		// starts.
		worker.getClass();
		boolean traceEnabled = m3.b_2.a();
		try {
			if (traceEnabled) {
				worker.onStart(tag);
			}
			try {
				work.a();
				OperationState.State.Success success = OperationState.SUCCESS;
				// This call sits inside the try, so if publishing success throws, the catch below
				// publishes a Failure and fails the completer.
				liveData.g(success);
				completer.a(success);
			} catch (Throwable e) {
				liveData.g(new OperationState.State.Failure(e));
				completer.b(e);
			}
			yc.c0_2 unit = yc.c0_2.a;
		} finally {
			if (traceEnabled) {
				// Runs even when onStart or the failure reporting throws, as long as the flag was
				// set.
				worker.onEnd();
			}
		}
	}
}
