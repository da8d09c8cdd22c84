/*
 * Click handler for a dialog's second choice. It passes the stored code with the answer "2" to
 * sendResponse, and only then does finish() close the dialog.
 */
package app.ui.callbacks;

import android.view.View;

import com.torvitec.rainbow.smartcallcontrol.DialogActivity;

public final class DialogChoiceTwoListener implements View.OnClickListener {
    public final DialogActivity activity;
    public final String code;

    public DialogChoiceTwoListener(DialogActivity dialogActivity, String string) {
        this.activity = dialogActivity;
        this.code = string;
    }

    @Override
    public final void onClick(View view) {
        this.activity.sendResponse(this.code, "2");
        this.activity.finish();
    }
}
