/*
 * Kotlin action whose behaviour depends on mode: mode 0 schedules a QuoteAppWidget refresh on the
 * main thread after 5000 ms, and every other mode does nothing and returns Unit.
 */
package app.config;

import android.os.Handler;
import android.os.Looper;


import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WidgetLoadAction implements Function0 {
	public final int mode;
	public final Object value;

	public WidgetLoadAction(Object value, int mode) {
		this.mode = mode;
		this.value = value;
	}

	@Override
	public final Object invoke() {
		int mode = this.mode;
		Object value = this.value;
		// Mode 0 expects a QuoteAppWidget and schedules its refresh.
		switch (mode) {
			case 0: {
				// Any value other than a QuoteAppWidget fails here with ClassCastException.
				QuoteAppWidget widget = (QuoteAppWidget) value;
				new Handler(Looper.getMainLooper()).postDelayed(new WidgetRefreshTask(widget), 5000L);
				return Unit.INSTANCE;
			}
			default:
				return Unit.INSTANCE;
		}
	}
}
