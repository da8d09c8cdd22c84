/*
 * Logs and sends the global-group presence-switch broadcast to the app's own package; unlike
 * SmallWidgetPresenceToggle it schedules no widget refresh afterwards.
 */
package app.config;

import android.content.Intent;

import com.torvitec.rainbow.smartcallcontrol.MyApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NormalWidgetPresenceToggle implements Function0<Unit> {
	@Override
	public final Unit invoke() {
		AppLog.logDebug("NormalAppWidget", "switchGlobalGroupPresence");
		Intent intent = new Intent("com.torvitec.rainbow.smartcallcontrol.services");
		// setAction replaces the action passed to the constructor, so receivers see only
		// SWITCH_GLOBALGROUP_PRESENCE.
		intent.setAction("SWITCH_GLOBALGROUP_PRESENCE");
		intent.setPackage("com.torvitec.rainbow.smartcallcontrol");
        MyApplication.Companion.getAppContext().sendBroadcast(intent);
		return Unit.INSTANCE;
	}
}
