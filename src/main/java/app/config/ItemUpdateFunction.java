/*
 * Compose recomposition callback that re-invokes its WidgetUpdater's Content with the Composer it
 * is given.
 */
package app.config;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ItemUpdateFunction implements Function2 {
	public final WidgetUpdater owner;

	public ItemUpdateFunction(WidgetUpdater owner, int i) {
		this.owner = owner;
	}

    @Override
	public final Object invoke(Object o, Object o1) {
		Composer content = (Composer) o;
		((Integer) o1).getClass();
		// The Integer argument is only cast; the flags passed to Content are always recomputed
		// from the constant 1.
		int value = RecomposeScopeImplKt.updateChangedFlags(1);
		owner.Content(content, value);
		return Unit.INSTANCE;
	}
}
