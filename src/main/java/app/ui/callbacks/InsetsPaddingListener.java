/*
 * Pads the view by the combined system-bar and display-cutout insets so its content stays clear of
 * both. It then returns the same insets object rather than consumed ones. For example, a 24-pixel
 * status bar and a 48-pixel navigation bar become top padding of 24 and bottom padding of 48.
 */
package app.ui.callbacks;

import android.view.View;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import kotlin.jvm.internal.Intrinsics;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        int unused = MainActivity.sentinelCode;
        Intrinsics.checkNotNullParameter(view, "v");
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }
}
