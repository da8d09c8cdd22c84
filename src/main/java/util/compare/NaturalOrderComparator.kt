package util.compare

/**
 * A universal [Comparator] that works for [Comparable] instances.
 */
object NaturalOrderComparator : Comparator<Comparable<Any?>> {
    /**
     * Returns the shared descending singleton instead of wrapping this comparator.
     */
    override fun reversed(): Comparator<Comparable<Any?>> {
        return ReverseNaturalOrderComparator
    }

    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int {
        return a.compareTo(b)
    }
}
