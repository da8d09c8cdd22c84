package app.rtc.stats

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
open class Rule(
    @Transient
    private val threshold: Double = 0.0
){

    @Transient
    protected val values = mutableListOf<Double>()
    @Transient
    private var currentRange: Range? = null

    var value = 0.0
    val ranges = mutableListOf<Range>()

    open fun computePercents(numStats: Int) {
        // Integer division truncates before the conversion to Double; a numStats of zero throws.
        // For example, ranges of 10 s and 15 s with numStats 50 give 2500 / 50 = 50.0.
        value = (ranges.sumBy { it.durationInSeconds }.times(100) / numStats).toDouble()
        ranges.forEach {
            it.durationPercent = it.durationInSeconds * 100 / numStats
        }
    }

    /**
     * Null input is ignored. A range opens on the first sample above threshold with 0 seconds, and
     * each further consecutive sample above threshold adds 5 seconds.
     */
    fun addValue(input: Double?) {
        input?.let {
            values += it
            val inRange = it > threshold
            if (inRange && currentRange == null) {
                currentRange = Range()
                ranges += currentRange!!
            } else if (inRange) {
                currentRange?.let { it.durationInSeconds += 5 }
            } else if (currentRange != null) {
                currentRange = null
            }
            addValue(null)
        }
    }

    companion object {

    }
}
