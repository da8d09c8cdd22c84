/*
 * Only kind 0 is active: it casts the target to MainActivity and sets the help row to GONE. Every
 * other kind returns without doing anything. An unassigned binding throws instead of silently
 * skipping the hide.
 */
package app.ui.callbacks;


import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import app.ui.MainScreenViews;

import kotlin.jvm.internal.Intrinsics;


/**
 * Hides the help row of the main screen (kind 0).
 */
public final class ViewOrDataNetworkRunnable implements Runnable {
    /**
     * 0 hides the help row, and any other value is a no-op.
     */
    public final int kind;
    /**
     * Must be a MainActivity when kind is 0, or the cast in run() throws.
     */
    public final Object target;

    public ViewOrDataNetworkRunnable(Object obj, int i) {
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
                    mainActivityBinding.helpRow.setVisibility(8);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mainActivityBinding");
                    throw null;
                }
            default:
                break;
        }
    }
}
