/*
 * Holds serializable statistics for one stream identified by ssrc, with type fixed to "stream" and
 * per-rule results in rules. updateAudioLevel turns the cumulative energy and duration counters
 * from successive reports into one level per report, stored in the transient levels list.
 * setDirection records the direction and, for inbound streams, fills in the missing inbound rule
 * entries.
 */
package app.rtc.stats

import app.serializers.DateSerializer
import java.util.Date
import kotlinx.serialization.*

@Serializable
data class SSRCStats(
    val ssrc: String,
    val kind: String = "audio",
    @Serializable(with = DateSerializer::class)
    val startedAt: Date? = Date(),
    val rules: RuleStats = RuleStats(),
) {
    @SerialName("type")
    val type: String = "stream"

    internal var direction: String? = null

    var duration: Int? = null

    var measures: Int? = null

    var codec: String? = null

    var originator: String? = null

    var mos: MOSRange? = null

    var audioLevel: AudioLevel? = null

    // Excluded from serialization; one entry is appended for each report passed to
    // updateAudioLevel that has all three keys.
    @Transient
    internal val levels = mutableListOf<Double>()

    @Transient
    private var lastTotalEnergy = 0.0

    @Transient
    private var lastTotalDuration = 0.0

    fun updateAudioLevel(report: HashMap<String, String>) {
        val audioLevel = report["audioLevel"]
        val totalAudioEnergy = report["totalAudioEnergy"]
        val totalSamplesDuration = report["totalSamplesDuration"]
        if (audioLevel != null && totalAudioEnergy != null && totalSamplesDuration != null) {
            // Root of the mean energy since the previous report: energy going from 0.1 to 0.14
            // while duration goes from 1.0 to 2.0 gives sqrt(0.04) = 0.2.
            var currentAudioLevel = Math.sqrt(
                (totalAudioEnergy.toDouble() - lastTotalEnergy) /
                        (totalSamplesDuration.toDouble() - lastTotalDuration)
            )

            val level = audioLevel.toDouble()
            // Keep the larger of the reported level and the one derived from the energy delta
            currentAudioLevel = if (level < currentAudioLevel) currentAudioLevel else level
            levels.add(currentAudioLevel)
            // Saving the cumulative totals makes the next call measure only the new interval, so
            // reports must arrive in order.
            lastTotalEnergy = totalAudioEnergy.toDouble()
            lastTotalDuration = totalSamplesDuration.toDouble()
        }
    }

    fun setDirection(newDirection: String) {
        direction = newDirection
        // Only inbound adds entries, and existing ones are kept, so calling this again never
        // resets them.
        if (newDirection == "inbound") {
            if (rules.percentHighDejitter == null) {
                rules.percentHighDejitter = HighDejitter()
            }

            if (rules.percentHighConcealment == null) {
                rules.percentHighConcealment = HighConcealment()
            }

            if (rules.percentHighLateAudio == null) {
                rules.percentHighLateAudio = HighLateAudio()
            }
        }
    }
}
