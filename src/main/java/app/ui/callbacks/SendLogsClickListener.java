/*
 * Builds a zip of the app logs. If a regular file results, it offers the zip through a chooser for
 * mail apps and schedules its deletion. The file is shared by a content URI from the app's
 * FileProvider authority, and the zip's file name becomes the mail subject.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;
import com.torvitec.rainbow.smartcallcontrol.MyApplication;

import app.config.AppLog;

import java.io.File;

public final class SendLogsClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public SendLogsClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int unused = MainActivity.sentinelCode;
        AppLog.logDebug("MainActivity", "sendLogsByMail");
        File logZip = AppLog.createLogZip();
        // When createLogZip yields no regular file, nothing is shared and no deletion is
        // scheduled.
        if (logZip.isFile()) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("message/rfc822");
            intent.setFlags(268435459);
            intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(MyApplication.Companion.getAppContext(), "com.torvitec.rainbow.smartcallcontrol.provider", logZip));
            // Only the last path component is used; for example, a zip at .../cache/logs.zip gives
            // the subject logs.zip.
            intent.putExtra("android.intent.extra.SUBJECT", logZip.toPath().getFileName().toString());
            this.activity.startActivity(Intent.createChooser(intent, "Send logs by email"));
            // delete the zip after ten minutes
            new Handler(Looper.getMainLooper()).postDelayed(new DeleteFileRunnable(logZip), 600000L);
        }
    }
}
