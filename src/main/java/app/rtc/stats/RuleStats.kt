package app.rtc.stats

import kotlinx.serialization.Serializable

@Serializable
class RuleStats {

    /**
     * Nullable entries stay null until assigned.
     */
    var percentHighDejitter: HighDejitter? = null
    var percentHighRTT: HighRTT = HighRTT()
    var percentHighLoss: HighLoss = HighLoss()
    var percentHighJitter: HighJitter = HighJitter()
    var percentHighLateAudio: HighLateAudio? = null
    var percentHighConcealment: HighConcealment? = null


    companion object
}
