/*
 * Only kind 0 does anything: it hides the options row and submit button, clears the input field,
 * and disables the advanced switch and the hint text on the main screen. The binding is read again
 * from the activity before each step. If any read finds it unassigned, the run stops there with an
 * exception and the earlier steps stay applied. Any other kind returns without effect.
 */
package app.ui.callbacks;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import app.ui.MainScreenViews;

import kotlin.jvm.internal.Intrinsics;


/**
 * Resets the advanced options of the main screen (kind 0).
 */
public final class ResetUiOrReleaseRendererRunnable implements Runnable {
    /**
     * 0 runs the reset, and any other value is a no-op.
     */
    public final int kind;
    /**
     * Must be a MainActivity when kind is 0, or the cast in run() throws.
     */
    public final Object target;

    public ResetUiOrReleaseRendererRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                MainScreenViews mainActivityBinding = mainActivity.mainActivityBinding;
                if (mainActivityBinding != null) {
                    mainActivityBinding.optionsRow.setVisibility(8);
                    MainScreenViews mainActivityBinding2 = mainActivity.mainActivityBinding;
                    if (mainActivityBinding2 != null) {
                        // Empties the input field. UpdateButtonStateRunnable enables the advanced
                        // switch only when this text equals MyConfiguration.getPinPreTrimmed(), so
                        // a later run of it leaves the switch off until that value is typed again.
                        mainActivityBinding2.inputField.getText().clear();
                        MainScreenViews mainActivityBinding3 = mainActivity.mainActivityBinding;
                        if (mainActivityBinding3 != null) {
                            // The switch is disabled here directly as well, because the input
                            // check only takes effect when UpdateButtonStateRunnable runs.
                            mainActivityBinding3.advancedSwitch.setEnabled(false);
                            MainScreenViews mainActivityBinding4 = mainActivity.mainActivityBinding;
                            if (mainActivityBinding4 != null) {
                                mainActivityBinding4.hintText.setEnabled(false);
                                MainScreenViews mainActivityBinding5 = mainActivity.mainActivityBinding;
                                if (mainActivityBinding5 != null) {
                                    mainActivityBinding5.submitButton.setVisibility(8);
                                    return;
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("mainActivityBinding");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("mainActivityBinding");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("mainActivityBinding");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mainActivityBinding");
                        throw null;
                    }
                } else {
                    // The first binding read failed, so none of the reset steps were applied.
                    Intrinsics.throwUninitializedPropertyAccessException("mainActivityBinding");
                    throw null;
                }
            // Kinds other than 0 fall through here and do nothing.
            default:
                break;
        }
    }
}
