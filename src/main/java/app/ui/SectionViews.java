/*
 * Keeps references to a section's header row, its title text and two small buttons; the four
 * fields are final, public and set once in the constructor.
 */
package app.ui;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class SectionViews {
    public final Button primarySmallButton;
    public final Button secondarySmallButton;
    public final LinearLayout header;
    public final TextView title;

    public SectionViews(RelativeLayout container, Button primarySmallButton, Button secondarySmallButton, LinearLayout header, TextView title) {
        this.primarySmallButton = primarySmallButton;
        this.secondarySmallButton = secondarySmallButton;
        this.header = header;
        this.title = title;
    }
}
