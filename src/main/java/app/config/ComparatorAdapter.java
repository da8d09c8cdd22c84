/*
 * Adapts a Kotlin two-argument function into a java.util.Comparator by invoking it on the pair and
 * narrowing its Number result to an int.
 */
package app.config;

import java.util.Comparator;

import kotlin.jvm.functions.Function2;

public final class ComparatorAdapter implements Comparator {
	public final int mode;
	public final Function2 function;

	public ComparatorAdapter(Function2 function, int mode) {
		this.mode = mode;
		this.function = function;
	}

    @Override
	public final int compare(Object o, Object o1) {
		int mode = this.mode;
		// The cast requires the wrapped function to be a MessageComparators, so any other
		// Function2 fails here with ClassCastException; both branches then call it the same way.
		MessageComparators function = (MessageComparators) this.function;
		switch (mode) {
			case 0: {
				return ((Number) function.invoke(o, o1)).intValue();
			}
			default: {
				return ((Number) function.invoke(o, o1)).intValue();
			}
		}
	}
}
