/*
 * Click handler that asks the system to exempt this app from battery optimization, but only when
 * MainActivity reports it is not already exempt; otherwise it only logs. The request goes through
 * the activity's settingsLauncher, so its result arrives at the callback that launcher was
 * registered with.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import app.config.AppLog;

public final class BatteryOptimizationClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public BatteryOptimizationClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int unused = MainActivity.sentinelCode;
        Intent intent = new Intent();
        int unused2 = MainActivity.sentinelCode;
        if (!MainActivity.Companion.isBatteryOptimizationIgnored()) {
            AppLog.logInfo("MainActivity", "requestIgnoreBatteryOptimization not ignored, requesting");
            intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
            MainActivity mainActivity = this.activity;
            // The data URI is "package:" followed by this app's package name, so the system prompt
            // targets this app.
            intent.setData(Uri.parse("package:" + mainActivity.getPackageName()));
            mainActivity.settingsLauncher.launch(intent);
            return;
        }
        AppLog.logInfo("MainActivity", "requestIgnoreBatteryOptimization already ignored, not requesting");
    }
}
