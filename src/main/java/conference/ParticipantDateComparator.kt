/*
 * Orders raise-hand entries by date, earliest first, with entries that have no date placed first.
 */
package conference

class ParticipantDateComparator : Comparator<RaiseHand> {
    override fun compare(o: RaiseHand, o1: RaiseHand): Int {
        val oTime: Long? = o.date?.time
        val oTime1: Long? = o1.date?.time
        return compareValues(oTime, oTime1)
    }
}
