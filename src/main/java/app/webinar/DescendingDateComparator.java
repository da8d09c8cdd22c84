/*
 * Compares two Webinar objects by start time in milliseconds with the arguments swapped, so a sort
 * that uses it puts the latest webinar first.
 */
package app.webinar;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class DescendingDateComparator implements Function2 {
    @Override
    public final Object invoke(Object o, Object o1) {
        Webinar first = (Webinar) o;
        Webinar second = (Webinar) o1;
        // Newest first
        return Intrinsics.compare(second.getWebinarStartDate().getTime(), first.getWebinarStartDate().getTime());
    }
}
