/*
 * Sends the global-group presence-switch broadcast to the app's own package, then schedules a
 * DelayedRefreshTask to rerun the widget update on the main thread five seconds later.
 */
package app.config;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.torvitec.rainbow.smartcallcontrol.MyApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SmallWidgetPresenceToggle implements Function0<Unit> {
	public final WidgetUpdater owner;

	public SmallWidgetPresenceToggle(WidgetUpdater owner) {
		this.owner = owner;
	}

	@Override
	public final Unit invoke() {
		AppLog.logDebug("SmallAppWidget", "switchGlobalGroupPresence");
		Intent intent = new Intent("com.torvitec.rainbow.smartcallcontrol.services");
		intent.setAction("SWITCH_GLOBALGROUP_PRESENCE");
		intent.setPackage("com.torvitec.rainbow.smartcallcontrol");
        MyApplication.Companion.getAppContext().sendBroadcast(intent);
		// sendBroadcast is asynchronous, so the delay, not completion of the receiver, governs
		// when the refresh runs.
		new Handler(Looper.getMainLooper()).postDelayed(new DelayedRefreshTask(owner), 5000L);
		return Unit.INSTANCE;
	}
}
