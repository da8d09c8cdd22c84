/*
 * Orders two nullable comparables with null first, e.g. compareNullable(null, 5) is -1 and two
 * nulls give 0.
 */
package util.compare

/**
 * A utility for performing comparisons.
 */
object ComparableUtils {
    @JvmStatic
    fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int {
        if (a === b) {
            return 0
        }
        // Put null first
        if (a == null) {
            return -1
        }
        if (b == null) {
            return 1
        }
        @Suppress("UNCHECKED_CAST")
        return (a as Comparable<Any>).compareTo(b)
    }
}
