package app.ui.callbacks;

import android.widget.TextView;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;
import com.torvitec.rainbow.smartcallcontrol.R;

import app.ui.MainScreenViews;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

/**
 * Shows the total cache size in bytes in the status text.
 */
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
            kd.d_2 direction = kd.d_2.BOTTOM_UP;
            Intrinsics.checkNotNullParameter(direction, "direction");
            kd.c_2 walk = new kd.c_2(cacheDir, direction);
            zc.b_2 iterator = walk.new b_2();
            // Sizes are summed as a long, e.g. files of 1000 and 2500 bytes give 3500.
            long size = 0L;
            while (iterator.hasNext()) {
                size += ((File) iterator.next()).length();
            }
            statusText.setText(this.activity.getString(R.string.cache_title, String.valueOf(size)));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mainActivityBinding");
        throw null;
    }
}
