package app.manager

class Message2 {
    class ParticipantComparator : Comparator<Mention> {
        /**
         * Orders mentions by their start position, earliest first.
         */
        override fun compare(o1: Mention, o2: Mention): Int {
            return compareValues(o1.start, o2.start)
        }
    }
}
