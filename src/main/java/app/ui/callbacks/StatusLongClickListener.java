/*
 * Long-press handler that calls resetState on the activity. It returns true so the long click
 * counts as handled and no normal click is delivered.
 */
package app.ui.callbacks;

import android.view.View;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

public final class StatusLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;

    public StatusLongClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        int unused = MainActivity.sentinelCode;
        this.activity.resetState();
        return true;
    }
}
