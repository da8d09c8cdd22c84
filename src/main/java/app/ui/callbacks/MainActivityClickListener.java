/*
 * Click handler that only asks the activity to schedule a refresh. The clicked view is ignored, so
 * one instance can serve any number of buttons.
 */
package app.ui.callbacks;

import android.view.View;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

public final class MainActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        int unused = MainActivity.sentinelCode;
        this.activity.scheduleRefresh();
    }
}
