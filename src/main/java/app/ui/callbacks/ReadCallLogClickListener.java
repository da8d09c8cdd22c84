/*
 * Requests the READ_CALL_LOG runtime permission when it is not yet granted; checkSelfPermission
 * returns 0 only when the permission is granted. The answer arrives in the activity's
 * onRequestPermissionsResult with request code 5, and nothing happens if the permission is already
 * held.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import app.config.AppLog;

public final class ReadCallLogClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ReadCallLogClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int unused = MainActivity.sentinelCode;
        AppLog.logInfo("MainActivity", "requestPermissionReadcalllog");
        MainActivity mainActivity = this.activity;
        if (ContextCompat.checkSelfPermission(mainActivity, "android.permission.READ_CALL_LOG") != 0) {
            mainActivity.requestPermissions(new String[]{"android.permission.READ_CALL_LOG"}, 5);
        }
    }
}
