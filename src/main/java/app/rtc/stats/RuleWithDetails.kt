package app.rtc.stats

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
open class RuleWithDetails(
    @Transient
    private val thresholdLow: Double = 0.0,
    @Transient
    private val thresholdMid: Double = 0.0,
    @Transient
    private val thresholdHigh: Double = 0.0,
): Rule(thresholdHigh){
    val details = Details()

    final override fun computePercents(numStats: Int){
        super.computePercents(numStats)
        // Throws when no values were added. The buckets are: up to low, then (low, mid], then
        // (mid, high], then above high. Each percent is truncated, so the four may sum below 100.
        details.percentExcellent = values.count { it <= thresholdLow }*100/values.size
        details.percentFair = values.count { it <= thresholdMid && it > thresholdLow }*100/values.size
        details.percentBad = values.count { it <= thresholdHigh && it > thresholdMid }*100/values.size
        details.percentMediocre = values.count { it > thresholdHigh }*100/values.size
        details.firstOccurrence = ranges.lastOrNull()?.start
    }

    companion object
}
