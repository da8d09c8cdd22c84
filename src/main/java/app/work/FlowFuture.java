/*
 * Links a completer to work started from a context and flow. It looks up the element stored in the
 * context under q1_2.b_2.c and wraps it in a PendingCallTask of kind 1. That task is registered to
 * run when the completer's future finishes. It then starts a RecordingState block that holds the
 * work and the completer, and returns whatever yd.h.c gives back.
 */
package app.work;

import app.telephony.PendingCallTask;
import yd.q1_2;

public final class FlowFuture implements l0.d_2.c_2 {
	public final dd.h context;
	public final yd.j0_2 flow;
	public final fd.i_2 work;

	public FlowFuture(dd.h context, yd.j0_2 flow, nd.p_2 work) {
		this.context = context;
		this.flow = flow;
		// The work must also be an fd.i_2, or construction fails with a ClassCastException.
		this.work = (fd.i_2) work;
	}

	@Override
	public final Object a(l0.d_2.a_2 completer) {
		q1_2.b_2 key = q1_2.b_2.c;
		dd.h context = this.context;
		q1_2 callback = context.n(key);
		PendingCallTask task = new PendingCallTask(callback, 1);
		FetchContactFromServerCoroutine directExecutor = FetchContactFromServerCoroutine.INSTANCE;
		l0.c_2 cancellationFuture = completer.c;
		if (cancellationFuture != null) {
			// This registration is skipped when the completer has no future.
			cancellationFuture.e(task, directExecutor);
		}
		de.d_2 scope = yd.i0_2.a(context);
		RecordingState block = new RecordingState((nd.p_2) work, completer, null);
		return yd.h.c(scope, null, flow, block, 1);
	}
}
