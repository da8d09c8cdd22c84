/*
 * Records each run of samples above a threshold as a Range, then turns run lengths into percents
 * of a sample count. Only value and ranges are serialized, while the threshold, raw samples and
 * open run stay transient.
 */
package app.rtc.stats

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder

@Serializable
open class Rule(
    @Transient
    private val threshold: Double = 0.0
){

    /**
     * A rule read back by a serializer: [seen] has bit 0x1 when the value was read.
     */
    constructor(seen: Int, value: Double, ranges: List<Range>?) : this() {
        if (seen and 0x1 != 0) this.value = value
        ranges?.let { this.ranges.addAll(it) }
    }

    @Transient
    protected val values = mutableListOf<Double>()
    @Transient
    private var currentRange: Range? = null

    var value = 0.0
    val ranges = mutableListOf<Range>()

    open fun computePercents(numStats: Int) {
        // Integer math: runs of 10 and 5 seconds over 30 stats give 1500/30 = 50.0, with range
        // percents 33 and 16, truncated. numStats must not be 0.
        value = (ranges.sumBy { it.durationInSeconds }.times(100) / numStats).toDouble()
        ranges.forEach {
            it.durationPercent = it.durationInSeconds * 100 / numStats
        }
    }

    fun addValue(input: Double?) {
        input?.let {
            values += it
            val inRange = it > threshold
            // A new run starts at 0 seconds and each later sample above the threshold adds 5, so
            // three in a row give 10.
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

/**
 * Writes the value (element 0) and the ranges (element 1) of [self], leaving out defaults unless
 * the format asks for them.
 */
internal fun writeSelf(self: Rule, output: CompositeEncoder, serialDesc: SerialDescriptor) {
    if (output.shouldEncodeElementDefault(serialDesc, 0) || self.value != 0.0) output.encodeDoubleElement(serialDesc, 0, self.value)
    if (output.shouldEncodeElementDefault(serialDesc, 1) || self.ranges.isNotEmpty()) {
        output.encodeSerializableElement(serialDesc, 1, ListSerializer(Range.serializer()), self.ranges)
    }
}
