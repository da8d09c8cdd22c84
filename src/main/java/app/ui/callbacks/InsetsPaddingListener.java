package app.ui.callbacks;

import android.view.View;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import e1.h0_2;
import e1.p_2;

import kotlin.jvm.internal.Intrinsics;

import x0.b_2;

/**
 * Pads the view by the system bar and display cutout insets so content stays clear of them.
 */
public final class InsetsPaddingListener implements p_2 {
    @Override
    public final h0_2 a(View view, h0_2 windowInsets) {
        int unused = MainActivity.sentinelCode;
        Intrinsics.checkNotNullParameter(view, "v");
        // 519 = system bars | display cutout
        b_2 insets = windowInsets.a.f(519);
        Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
        view.setPadding(insets.a, insets.b_4, insets.c, insets.d);
        // The insets are returned unconsumed so child views still receive them.
        return windowInsets;
    }
}
