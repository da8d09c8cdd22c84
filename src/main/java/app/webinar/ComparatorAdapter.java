/*
 * Wraps a DescendingDateComparator as a java.util.Comparator, unboxing the Number it returns to
 * the int that compare must give.
 */
package app.webinar;

import java.util.Comparator;

public final class ComparatorAdapter implements Comparator {
    public final DescendingDateComparator comparator;

    public ComparatorAdapter(DescendingDateComparator comparator) {
        this.comparator = comparator;
    }

    @Override
    public final int compare(Object o, Object o1) {
        return ((Number) comparator.invoke(o, o1)).intValue();
    }
}
