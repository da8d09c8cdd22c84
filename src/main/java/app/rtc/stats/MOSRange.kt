/*
 * Serializable record of five Float band values, from percentVeryHigh down to percentMediocre,
 * plus a mean.
 */
package app.rtc.stats

import kotlinx.serialization.Serializable

@Serializable
data class MOSRange(
            val percentVeryHigh: Float,
            val percentHigh: Float,
            val percentMedium: Float,
            val percentLow: Float,
            val percentMediocre: Float,
            val mean: Float) {
    companion object
}
