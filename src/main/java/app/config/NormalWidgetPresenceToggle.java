package app.config;

import android.content.Intent;

import com.torvitec.rainbow.smartcallcontrol.MyApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NormalWidgetPresenceToggle implements Function0 {
	@Override
	public final Object invoke() {
		AppLog.logDebug("NormalAppWidget", "switchGlobalGroupPresence");
		Intent intent = new Intent("com.torvitec.rainbow.smartcallcontrol.services");
		// setAction replaces the constructor's action string. Unlike the small widget toggle, no
		// delayed refresh follows.
		intent.setAction("SWITCH_GLOBALGROUP_PRESENCE");
		intent.setPackage("com.torvitec.rainbow.smartcallcontrol");
        MyApplication app = MyApplication.instance;
        MyApplication.ContextHolder.getAppContext().sendBroadcast(intent);
		return Unit.INSTANCE;
	}
}
