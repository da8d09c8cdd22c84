/*
 * Adapts CallLastUpdateComparator to java.util.Comparator by unboxing its Number result, so
 * sorting with it puts screen-sharing sessions first and keeps equal ones tied.
 */
package app.telephony;

import java.util.Comparator;

public final class ComparatorAdapter implements Comparator {
    public final CallLastUpdateComparator comparator;

    public ComparatorAdapter(CallLastUpdateComparator callLastUpdateComparator) {
        this.comparator = callLastUpdateComparator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return ((Number) this.comparator.invoke(obj, obj2)).intValue();
    }
}
