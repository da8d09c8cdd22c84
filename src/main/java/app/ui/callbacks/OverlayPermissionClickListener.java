/*
 * Click handler that first cancels the pending stateListener callback and hides the help row. It
 * then asks for the draw-over-other-apps permission, but only if that permission is not yet
 * granted. The request opens the system overlay settings for this package through
 * permissionLauncher, and the result goes to the callback registered with that launcher.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import app.config.AppLog;
import app.ui.MainScreenViews;

import kotlin.jvm.internal.Intrinsics;

public final class OverlayPermissionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public OverlayPermissionClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        MainActivity mainActivity = this.activity;
        // Cancels any delayed stateListener posting, such as the one made when the help row is
        // shown, because the row is hidden right here.
        mainActivity.mainHandler.removeCallbacks(mainActivity.stateListener);
        MainScreenViews mainActivityBinding = mainActivity.mainActivityBinding;
        if (mainActivityBinding != null) {
            mainActivityBinding.helpRow.setVisibility(8);
            // When the permission is already granted, the handler stops after hiding the row and
            // launches nothing.
            if (Settings.canDrawOverlays(mainActivity)) {
                AppLog.logDebug("MainActivity", "requestOverlayPermission permission already acquired, not requesting user action");
                return;
            }
            AppLog.logDebug("MainActivity", "requestOverlayPermission permission not acquired, requesting user action");
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mainActivity.getPackageName()));
            mainActivity.permissionLauncher.launch(intent);
            return;
        }
        // Thrown when the binding was never assigned; the pending callback has already been
        // removed by then.
        Intrinsics.throwUninitializedPropertyAccessException("mainActivityBinding");
        throw null;
    }
}
