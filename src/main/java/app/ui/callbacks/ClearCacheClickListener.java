/*
 * Deletes the app's cache directory and everything under it, then posts a CacheSizeRunnable to the
 * main looper so the status text shows the new size.
 */
package app.ui.callbacks;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import java.io.File;

import kotlin.io.FilesKt;

public final class ClearCacheClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ClearCacheClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int unused = MainActivity.sentinelCode;
        MainActivity mainActivity = this.activity;
        // Whatever deleteRecursively manages to remove, the refreshed size shown afterward
        // reflects what remains.
        FilesKt.deleteRecursively(new File(mainActivity.getApplicationContext().getCacheDir().getPath()));
        // Even with zero delay, the size update waits until the current click handling has
        // returned.
        new Handler(Looper.getMainLooper()).postDelayed(new CacheSizeRunnable(mainActivity), 0);
    }
}
