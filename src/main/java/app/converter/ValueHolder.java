/*
 * Holds one Serializable: an empty ArrayList from the no-argument constructor, or an AtomicBoolean
 * from the boolean one.
 */
package app.converter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ValueHolder {
	public final Serializable value;

	public ValueHolder() {
		this.value = new ArrayList();
	}

	public ValueHolder(boolean z) {
		this.value = new AtomicBoolean(z);
	}
}
