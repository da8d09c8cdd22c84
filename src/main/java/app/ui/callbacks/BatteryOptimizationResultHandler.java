/*
 * Receives the outcome of the battery-optimization settings request and only logs its numeric
 * result code under the MainActivity tag, for example "...result:-1" for RESULT_OK. It changes no
 * state.
 */
package app.ui.callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import app.config.AppLog;

public final class BatteryOptimizationResultHandler implements ActivityResultCallback<ActivityResult> {
    @Override
    public final void onActivityResult(ActivityResult result) {
        String str = "MainActivity";
        int unused = MainActivity.sentinelCode;
        String valueOf = String.valueOf(result.getResultCode());
        StringBuilder sb = new StringBuilder();
        sb.append("resultLauncherIgnoreBatteryOptimization result:");
        sb.append(valueOf);
        AppLog.logInfo(str, sb.toString());
    }
}
