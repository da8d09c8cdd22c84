/*
 * Holds one AccessibilityNodeProvider in a final field that only the constructor sets.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityNodeProvider;

public class NodeProviderHolder {
    public final AccessibilityNodeProvider provider;

    public NodeProviderHolder(AccessibilityNodeProvider provider) {
        this.provider = provider;
    }
}
