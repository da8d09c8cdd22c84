/*
 * Holds one serializable rule result per metric. RTT, loss and jitter start with an instance,
 * while dejitter, late audio and concealment start null. Four fields use custom serializers.
 */
package app.rtc.stats

import kotlinx.serialization.Serializable

@Serializable
class RuleStats {

    @Serializable(with = HighDejitter.Serializer::class)
    var percentHighDejitter: HighDejitter? = null
    var percentHighRTT: HighRTT = HighRTT()
    var percentHighLoss: HighLoss = HighLoss()
    @Serializable(with = HighJitter.Serializer::class)
    var percentHighJitter: HighJitter = HighJitter()
    @Serializable(with = HighLateAudio.Serializer::class)
    var percentHighLateAudio: HighLateAudio? = null
    @Serializable(with = HighConcealment.Serializer::class)
    var percentHighConcealment: HighConcealment? = null


    companion object
}
