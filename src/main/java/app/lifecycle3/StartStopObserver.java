/*
 * Lifecycle observer that keeps a ForegroundTracker's isForeground flag in step with ON_START and
 * ON_STOP.
 */
package app.lifecycle3;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.internal.Intrinsics;

// Marks the tracker as in the foreground between ON_START and ON_STOP.
public final class StartStopObserver implements LifecycleEventObserver {
	public final ForegroundTracker owner;

	public StartStopObserver(ForegroundTracker tracker) {
		owner = tracker;
	}

    @Override
	public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
		ForegroundTracker tracker = owner;
		// A null tracker is rejected with an exception before any event is read.
		Intrinsics.checkNotNullParameter(tracker, "this$0");
		if (event == Lifecycle.Event.ON_START) {
			tracker.isForeground = true;
			return;
		}
		// All other events, such as ON_PAUSE or ON_RESUME, leave the flag unchanged.
		if (event == Lifecycle.Event.ON_STOP) {
			tracker.isForeground = false;
		}
	}
}
