/*
 * Tests whether a Webinar's id equals the stored id and returns a Boolean; Intrinsics.areEqual
 * makes two null ids count as a match.
 */
package app.webinar;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class KeyMatchPredicate implements Function1 {
    public final String webinarId;

    public KeyMatchPredicate(String webinarId) {
        this.webinarId = webinarId;
    }

    @Override
    public final Object invoke(Object o) {
        return Intrinsics.areEqual(((Webinar) o).getId(), webinarId);
    }
}
