/*
 * Holds direct references to the views of one screen so other code can reach them without looking
 * them up again. It has no behaviour: the constructor stores each of its thirty-seven arguments in
 * the public final field of the same name, and callers read those fields directly.
 */
package app.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

/**
 * All fields are final and set only in the constructor, so swapping a view means building a new
 * MainScreenViews.
 */
public final class MainScreenViews {
    public final RelativeLayout root;
    public final Button countButton;
    public final TextView countText;
    public final ProgressBar progressBar;
    public final TextView progressText;
    public final Button pinnedButton;
    public final Button deleteButton;
    public final Button publicButton;
    public final Button privateButton;
    public final LinearLayout actions;
    public final SwitchCompat toggleSwitch;
    public final TextView toggleText;
    public final LinearLayout summary;
    public final TextView messageText;
    public final LinearLayout header;
    public final TextView statusText;
    public final LinearLayout helpRow;
    public final LinearLayout footer;
    public final LinearLayout bottom;
    /**
     * content is the second RelativeLayout beside root; since both have that type, mixing them up
     * at the call site still compiles.
     */
    public final RelativeLayout content;
    public final TextView detailsText;
    public final Button createButton;
    public final LinearLayout details;
    public final Button submitButton;
    public final LinearLayout other;
    public final LinearLayout optionsRow;
    public final EditText inputField;
    public final Button sendButton;
    /**
     * Typed ImageButton, not SwitchCompat, so SwitchCompat methods such as isChecked are not
     * available on this field.
     */
    public final ImageButton enableSwitch;
    /**
     * advancedSwitch, toggleSwitch and otherSwitch are the three SwitchCompat fields.
     */
    public final SwitchCompat advancedSwitch;
    public final TextView hintText;
    public final TextView authorText;
    public final LinearLayout switchRow;
    public final SwitchCompat otherSwitch;
    public final TextView linkText;
    public final TextView versionText;
    public final LinearLayout settingsRow;

    /**
     * Arguments are positional and many share a type: there are eight Buttons, ten TextViews and
     * eleven LinearLayouts. Swapping two arguments of the same type compiles and silently wires
     * the wrong view, and adding a view needs a field, a parameter and an assignment.
     */
    public MainScreenViews(
            RelativeLayout root,
            Button countButton,
            TextView countText,
            ProgressBar progressBar,
            TextView progressText,
            Button pinnedButton,
            Button deleteButton,
            Button publicButton,
            Button privateButton,
            LinearLayout actions,
            SwitchCompat toggleSwitch,
            TextView toggleText,
            LinearLayout summary,
            TextView messageText,
            LinearLayout header,
            TextView statusText,
            LinearLayout helpRow,
            LinearLayout footer,
            LinearLayout bottom,
            RelativeLayout content,
            TextView detailsText,
            Button createButton,
            LinearLayout details,
            Button submitButton,
            LinearLayout other,
            LinearLayout optionsRow,
            EditText inputField,
            Button sendButton,
            ImageButton enableSwitch,
            SwitchCompat advancedSwitch,
            TextView hintText,
            TextView authorText,
            LinearLayout switchRow,
            SwitchCompat otherSwitch,
            TextView linkText,
            TextView versionText,
            LinearLayout settingsRow
    ) {
        // Arguments are stored as given with no null check, so a missing view reaches readers of
        // the field as null.
        this.root = root;
        this.countButton = countButton;
        this.countText = countText;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.pinnedButton = pinnedButton;
        this.deleteButton = deleteButton;
        this.publicButton = publicButton;
        this.privateButton = privateButton;
        this.actions = actions;
        this.toggleSwitch = toggleSwitch;
        this.toggleText = toggleText;
        this.summary = summary;
        this.messageText = messageText;
        this.header = header;
        this.statusText = statusText;
        this.helpRow = helpRow;
        this.footer = footer;
        this.bottom = bottom;
        this.content = content;
        this.detailsText = detailsText;
        this.createButton = createButton;
        this.details = details;
        this.submitButton = submitButton;
        this.other = other;
        this.optionsRow = optionsRow;
        this.inputField = inputField;
        this.sendButton = sendButton;
        this.enableSwitch = enableSwitch;
        this.advancedSwitch = advancedSwitch;
        this.hintText = hintText;
        this.authorText = authorText;
        this.switchRow = switchRow;
        this.otherSwitch = otherSwitch;
        this.linkText = linkText;
        this.versionText = versionText;
        this.settingsRow = settingsRow;
    }
}
