/*
 * Shows the help row and arms one delayed run of stateListener on the activity's main handler.
 * Removing the callback before posting keeps repeated clicks from stacking callbacks, so the timer
 * restarts from the last click.
 */
package app.ui.callbacks;

import android.view.View;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import app.ui.MainScreenViews;

import kotlin.jvm.internal.Intrinsics;

public final class ShowStatusClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ShowStatusClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        mainActivity.mainHandler.removeCallbacks(mainActivity.stateListener);
        // hide the help row again after 30 seconds
        mainActivity.mainHandler.postDelayed(mainActivity.stateListener, 30000L);
        MainScreenViews mainActivityBinding = this.activity.mainActivityBinding;
        if (mainActivityBinding != null) {
            mainActivityBinding.helpRow.setVisibility(0);
        } else {
            // Thrown when the binding is unassigned, after stateListener has already been posted.
            Intrinsics.throwUninitializedPropertyAccessException("mainActivityBinding");
            throw null;
        }
    }
}
