/*
 * Schedules a WorkerRunnable that carries the worker, tag, work, live data and completer on the
 * executor, and returns a fixed marker at once. No cancel flag is registered, so once the executor
 * runs the task the work always executes.
 */
package app.work;

import java.util.concurrent.Executor;

public final class WorkerFuture implements l0.d_2.c_2 {
	public final Executor executor;
	public final Worker worker;
	public final String tag;
	public final nd.a_2 work;
	public final androidx.lifecycle.u_2 liveData;

	public WorkerFuture(Executor executor, Worker worker, String tag, nd.a_2 work, androidx.lifecycle.u_2 liveData) {
		this.executor = executor;
		this.worker = worker;
		this.tag = tag;
		this.work = work;
		this.liveData = liveData;
	}

	@Override
	public final Object a(l0.d_2.a_2 completer) {
		WorkerRunnable workerRunnable = new WorkerRunnable(worker, tag, work, liveData, completer);
		executor.execute(workerRunnable);
		return yc.c0_2.a;
	}
}
