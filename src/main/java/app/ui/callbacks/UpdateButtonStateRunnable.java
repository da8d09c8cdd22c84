/*
 * Enables the advanced switch exactly when the input field's text equals
 * MyConfiguration.getPinPreTrimmed(), and disables it otherwise. areEqual is null-safe, so a null
 * configured value just leaves the switch disabled. The binding must be assigned, or the run
 * throws.
 */
package app.ui.callbacks;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import app.config.MyConfiguration;
import app.ui.MainScreenViews;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateButtonStateRunnable implements Runnable {
    public final MainActivity activity;

    public UpdateButtonStateRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainScreenViews mainActivityBinding = this.activity.mainActivityBinding;
        if (mainActivityBinding != null) {
            mainActivityBinding.advancedSwitch.setEnabled(Intrinsics.areEqual(mainActivityBinding.inputField.getText().toString(), MyConfiguration.getPinPreTrimmed()));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainActivityBinding");
            throw null;
        }
    }
}
