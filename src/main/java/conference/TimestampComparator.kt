/*
 * Orders RaiseHand entries by date, earliest first; null dates sort first.
 */
package conference

class TimestampComparator<T> : Comparator<RaiseHand> {

    override fun compare(occurence1: RaiseHand, other: RaiseHand): Int {
        return compareValues(occurence1.date?.time, other.date?.time)
    }
}
