/*
 * Two comparison functions selected by mode. Mode 0 orders Message2 values by date; any other mode
 * orders contacts by lower-cased display name. ComparatorAdapter casts to this type and invokes
 * it.
 */
package app.config;

import java.util.Date;
import java.util.Locale;

import app.manager.Message2;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class MessageComparators implements Function2 {
	public final int mode;

	public MessageComparators(int mode) {
		this.mode = mode;
	}

    @Override
	public final Object invoke(Object o, Object o1) {
		switch (mode) {
			case 0: {
				Message2 message1 = (Message2) o;
				Message2 message2 = (Message2) o1;
				Date date = message1.getDate();
				Date date1 = message2.getDate();
				// Null dates sort first: null against a date gives -1, two nulls compare equal,
				// otherwise Date.compareTo decides.
				return date == null && date1 == null ? 0 : date == null ? -1 : date1 == null ? 1 : date.compareTo(date1);
			}
			default: {
				contact.Contact contact1 = (contact.Contact) o;
				contact.Contact contact2 = (contact.Contact) o1;
				Intrinsics.checkNotNullParameter(contact1, "o1");
				Intrinsics.checkNotNullParameter(contact2, "o2");
				String name1 = contact1.getDisplayName("");
				Locale locale1 = Locale.getDefault();
				Intrinsics.checkNotNullExpressionValue(locale1, "getDefault(...)");
				// Lower-casing uses the current default locale, so results can differ between
				// device locales.
				String lower1 = name1.toLowerCase(locale1);
				Intrinsics.checkNotNullExpressionValue(lower1, "toLowerCase(...)");
				String name2 = contact2.getDisplayName("");
				Locale locale2 = Locale.getDefault();
				Intrinsics.checkNotNullExpressionValue(locale2, "getDefault(...)");
				String lower2 = name2.toLowerCase(locale2);
				Intrinsics.checkNotNullExpressionValue(lower2, "toLowerCase(...)");
				// String.compareTo compares UTF-16 code units, not locale collation: "émile" sorts
				// after "zoe" because 'é' has a higher code than 'z'.
				return lower1.compareTo(lower2);
			}
		}
	}
}
