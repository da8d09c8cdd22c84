/*
 * Handles only the return from the launched settings screen. It builds one log line from the
 * numeric result code, for example 0 for a cancelled screen, and does not itself check whether
 * drawing over other apps is now allowed.
 */
package app.ui.callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import app.config.AppLog;

/**
 * Logs the result of the overlay-permission request.
 */
public final class HmacKeyRegistrar implements ActivityResultCallback<ActivityResult> {
    @Override
    public final void onActivityResult(ActivityResult result) {
        String str = "MainActivity";
        int unused = MainActivity.sentinelCode;
        String valueOf = String.valueOf(result.getResultCode());
        StringBuilder sb = new StringBuilder();
        sb.append("resultLauncherOverlayPermission result:");
        sb.append(valueOf);
        AppLog.logInfo(str, sb.toString());
    }
}
