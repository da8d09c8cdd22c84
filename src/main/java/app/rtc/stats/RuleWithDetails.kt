package app.rtc.stats

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

@Serializable
open class RuleWithDetails(
    @Transient
    private val thresholdLow: Double = 0.0,
    @Transient
    private val thresholdMid: Double = 0.0,
    @Transient
    private val thresholdHigh: Double = 0.0,
): Rule(thresholdHigh){

    /**
     * A rule read back by a serializer: [seen] has bit 0x1 when the value was read.
     */
    constructor(seen: Int, value: Double, ranges: List<Range>?, details: Details?) : this() {
        if (seen and 0x1 != 0) this.value = value
        ranges?.let { this.ranges.addAll(it) }
        details?.let {
            this.details.percentExcellent = it.percentExcellent
            this.details.percentFair = it.percentFair
            this.details.percentBad = it.percentBad
            this.details.percentMediocre = it.percentMediocre
            this.details.firstOccurrence = it.firstOccurrence
        }
    }
    @Serializable(with = Details.Serializer::class)
    val details = Details()

    final override fun computePercents(numStats: Int){
        super.computePercents(numStats)
        // Left at 0 when no values were added. The buckets are: up to low, then (low, mid], then
        // (mid, high], then above high. Each percent is truncated, so the four may sum below 100.
        if (values.isNotEmpty()) {
            details.percentExcellent = values.count { it <= thresholdLow }*100/values.size
            details.percentFair = values.count { it <= thresholdMid && it > thresholdLow }*100/values.size
            details.percentBad = values.count { it <= thresholdHigh && it > thresholdMid }*100/values.size
            details.percentMediocre = values.count { it > thresholdHigh }*100/values.size
        }
        details.firstOccurrence = ranges.firstOrNull()?.start
    }

    companion object
}

/**
 * Writes the value, the ranges and the details (element 2) of [self].
 */
internal fun writeSelf(self: RuleWithDetails, output: CompositeEncoder, serialDesc: SerialDescriptor) {
    writeSelf(self as Rule, output, serialDesc)
    output.encodeSerializableElement(serialDesc, 2, Details.Serializer, self.details)
}
