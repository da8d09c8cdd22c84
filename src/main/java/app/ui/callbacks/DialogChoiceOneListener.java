/*
 * Click handler for a dialog's first choice. It sends the stored code with the answer "1" through
 * the activity and then finishes it, so the response goes out before the dialog closes.
 */
package app.ui.callbacks;

import android.view.View;

import com.torvitec.rainbow.smartcallcontrol.DialogActivity;

public final class DialogChoiceOneListener implements View.OnClickListener {
    public final DialogActivity activity;
    public final String code;

    public DialogChoiceOneListener(DialogActivity dialogActivity, String string) {
        this.activity = dialogActivity;
        this.code = string;
    }

    @Override
    public final void onClick(View view) {
        this.activity.sendResponse(this.code, "1");
        this.activity.finish();
    }
}
