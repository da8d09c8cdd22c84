/*
 * Kotlin action that posts a DelayedRefreshTask for its WidgetUpdater onto the main thread, to run
 * 5000 ms later; invoke itself returns at once.
 */
package app.config;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ScheduleRefreshAction implements Function0 {
	public final WidgetUpdater owner;

	public ScheduleRefreshAction(WidgetUpdater owner) {
		this.owner = owner;
	}

    @Override
	public final Object invoke() {
		new Handler(Looper.getMainLooper()).postDelayed(new DelayedRefreshTask(owner), 5000L);
		return Unit.INSTANCE;
	}
}
