/*
 * On click, logs and sends a broadcast with the action SHAREDCODE, limited by setPackage to
 * receivers inside this app. setAction overrides the action string given to the constructor, so
 * receivers match on SHAREDCODE.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.view.View;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import app.config.AppLog;

public final class ShareCodeClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ShareCodeClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int unused = MainActivity.sentinelCode;
        AppLog.logDebug("MainActivity", "sendSharedCode");
        Intent intent = new Intent("com.torvitec.rainbow.smartcallcontrol.services");
        intent.setAction("SHAREDCODE");
        intent.setPackage("com.torvitec.rainbow.smartcallcontrol");
        this.activity.sendBroadcast(intent);
    }
}
