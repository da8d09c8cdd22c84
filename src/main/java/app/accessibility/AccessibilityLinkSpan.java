/*
 * A ClickableSpan that ignores the clicked view and calls performAction(actionId, args) on
 * owner.info, where args carries spanId under "ACCESSIBILITY_CLICKABLE_SPAN_ID".
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityLinkSpan extends ClickableSpan {
    public final int spanId;
    public final ReplaceAllContainersContinuation owner;
    public final int actionId;

    public AccessibilityLinkSpan(int spanId, ReplaceAllContainersContinuation owner, int actionId) {
        this.spanId = spanId;
        this.owner = owner;
        this.actionId = actionId;
    }

    @Override
    public final void onClick(View view) {
        // A new Bundle is built on each click, so arguments from one click never carry over to the
        // next.
        Bundle args = new Bundle();
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.owner.info.performAction(this.actionId, args);
    }
}
