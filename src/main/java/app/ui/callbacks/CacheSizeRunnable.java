/*
 * Shows the total size of the app's cache directory in the main screen's status text, formatted
 * through the cache_title string resource. The activity's binding must be assigned first, or the
 * run throws.
 */
package app.ui.callbacks;

import android.widget.TextView;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;
import com.torvitec.rainbow.smartcallcontrol.R;

import app.ui.MainScreenViews;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Iterator;

import kotlin.io.FilesKt;

public final class CacheSizeRunnable implements Runnable {
    public final MainActivity activity;

    public CacheSizeRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        MainScreenViews mainActivityBinding = mainActivity.mainActivityBinding;
        if (mainActivityBinding != null) {
            TextView statusText = mainActivityBinding.statusText;
            File cacheDir = mainActivity.getApplicationContext().getCacheDir();
            Intrinsics.checkNotNullExpressionValue(cacheDir, "getCacheDir(...)");
            // sum the sizes of all files under the cache directory
            Iterator<File> iterator = FilesKt.walkBottomUp(cacheDir).iterator();
            // The total is in bytes. The walk visits directories as well as files, and each
            // directory's length() is added too.
            long size = 0L;
            while (iterator.hasNext()) {
                size += iterator.next().length();
            }
            // The raw byte count is passed as a string argument with no unit conversion; for
            // example, 150 becomes "150".
            statusText.setText(this.activity.getString(R.string.cache_title, String.valueOf(size)));
            return;
        }
        // Thrown when the activity's binding was never assigned, so nothing is displayed.
        Intrinsics.throwUninitializedPropertyAccessException("mainActivityBinding");
        throw null;
    }
}
