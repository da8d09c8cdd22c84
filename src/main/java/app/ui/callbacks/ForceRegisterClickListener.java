/*
 * On click, logs and sends a broadcast whose action is FORCEREGISTER. The broadcast is limited by
 * setPackage to receivers inside this app.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import app.config.AppLog;

public final class ForceRegisterClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ForceRegisterClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int unused = MainActivity.sentinelCode;
        AppLog.logDebug("MainActivity", "forceSendMessageRegister");
        Intent intent = new Intent("com.torvitec.rainbow.smartcallcontrol.services");
        // setAction replaces the action given to the constructor, so receivers must match
        // FORCEREGISTER, not the services string.
        intent.setAction("FORCEREGISTER");
        intent.setPackage("com.torvitec.rainbow.smartcallcontrol");
        this.activity.sendBroadcast(intent);
    }
}
