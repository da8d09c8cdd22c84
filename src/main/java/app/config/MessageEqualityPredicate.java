/*
 * Kotlin predicate that returns Boolean true when a message's id equals the id of the message
 * captured at construction.
 */
package app.config;

import app.manager.Message2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MessageEqualityPredicate implements Function1 {
	public final Message2 expected;

	public MessageEqualityPredicate(Message2 expected) {
		this.expected = expected;
	}

    @Override
	public final Object invoke(Object o) {
		Message2 message = (Message2) o;
		Intrinsics.checkNotNullParameter(message, "message");
		// areEqual is null-safe: two null ids count as equal, and a null against a non-null id
		// does not.
		return Intrinsics.areEqual(message.getId(), expected.getId());
	}
}
