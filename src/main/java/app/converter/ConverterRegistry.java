/*
 * Pairs a class with a ValueConverter for it; the public converters list stores such entries and
 * holds no lookup logic of its own.
 */
package app.converter;

import java.util.ArrayList;

import load.ValueConverter;

public final class ConverterRegistry {
	public final ArrayList converters = new ArrayList();

	public static final class ConverterEntry<T> {
		public final Class<T> type;
		public final ValueConverter<T> converter;

		public ConverterEntry(Class<T> type, ValueConverter<T> converter) {
			this.type = type;
			this.converter = converter;
		}
	}
}
