/*
 * Reacts to a toggle by first disabling the advanced switch. It schedules
 * UpdateButtonStateRunnable three seconds later, which enables the switch again only if the input
 * still matches. The checked state is written to MyConfiguration.initialized and picks the title.
 * After that, the activity redisplays the MDM parameters, the last registration is cleared, and
 * the user is reconnected, in that order.
 */
package app.ui.callbacks;

import android.os.Handler;
import android.os.Looper;
import android.widget.CompoundButton;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;
import com.torvitec.rainbow.smartcallcontrol.R;

import app.config.MyConfiguration;
import app.config.Preferences;
import app.ui.MainScreenViews;

import kotlin.jvm.internal.Intrinsics;

public final class TitleToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public TitleToggleListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MainActivity mainActivity = this.activity;
        MainScreenViews mainActivityBinding = mainActivity.mainActivityBinding;
        if (mainActivityBinding != null) {
            mainActivityBinding.advancedSwitch.setEnabled(false);
            new Handler(Looper.getMainLooper()).postDelayed(new UpdateButtonStateRunnable(mainActivity), 3000);
            mainActivity.scheduleRefresh();
            // Set before displayMdmParams and reconnectUser run, so both see the new value.
            MyConfiguration.initialized = isChecked;
            mainActivity.setTitle(isChecked ? this.activity.getString(R.string.app_name_pre) : this.activity.getString(R.string.app_name));
            mainActivity.displayMdmParams();
            Preferences.INSTANCE.clearLastRegister();
            mainActivity.reconnectUser();
            return;
        }
        // Thrown when the binding is unassigned, before any of the mode changes above are applied.
        Intrinsics.throwUninitializedPropertyAccessException("mainActivityBinding");
        throw null;
    }
}
