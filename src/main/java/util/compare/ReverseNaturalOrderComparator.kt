package util.compare

/**
 * A universal [Comparator] that works for [Comparable] instances.
 * This class is the descending counterpart of [NaturalOrderComparator].
 */
object ReverseNaturalOrderComparator : Comparator<Comparable<Any?>> {
    /**
     * Returns the ascending singleton, so reversing twice gives back the original object.
     */
    override fun reversed(): Comparator<Comparable<Any?>> {
        return NaturalOrderComparator
    }

    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int {
        // The arguments are swapped to sort in descending order.
        return b.compareTo(a)
    }
}
