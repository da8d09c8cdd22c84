/*
 * Builds the JSON payload for one metrics batch from a WebRTC stats report and the call quality
 * monitor. toJsonArray first buckets the MOS history into percentage bands and a mean. For each
 * tracked stream it then computes audio level bands, fills the stream's fields and serialises it.
 * Next it appends selected raw report entries, each RTP entry followed by its codec entry when
 * known. A summary "mscore" object comes last. The stream objects in statistics.streams are
 * mutated along the way.
 */
package metrics

import app.network.api.RetrofitBuilder
import app.rtc.stats.AudioLevel
import app.rtc.stats.CallQualityMonitor
import app.rtc.stats.LogStats
import app.rtc.stats.MOSRange
import app.rtc.stats.NetworkLogStats
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.stringprep.XmppStringprepException
import infrastructure.Infrastructure
import kotlinx.serialization.json.encodeToJsonElement
import logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.RTCStatsReport

/**
 * distantJid is the remote party's JID and is used only as the originator of inbound streams.
 */
internal data class RainbowRTCStatReport(
    val statReport: RTCStatsReport,
    val statistics: CallQualityMonitor,
    val distantJid: String?) {

    /**
     * Output order is fixed: one object per stream, then the reported raw entries, then the mscore
     * summary.
     */
    fun toJsonArray(): JSONArray {
        val jsonArray = JSONArray()

        //Statistics
        val statistics = this.statistics

        //MOS Range
        var percentageMos1Sup = 0f
        var percentageMos1Inf = 0f
        var percentageMos2Inf = 0f
        var percentageMos3Inf = 0f
        var percentageMos4Inf = 0f
        var mosMean = 0f

        // Bands are checked from the top: 4.1 or more, 3.8 up to 4.1, 3.5 up to 3.8, above 1 up to
        // 3.5, and 1 or below counts in percentageMos1Sup. Example: [4.2, 3.6, 1.0] puts one
        // sample each in Mos4Inf, Mos2Inf and Mos1Sup.
        for(mos: Float in statistics.mosHistory){
            if (mos >= 4.1) {
                percentageMos4Inf ++
            } else if (mos >= 3.8) {
                percentageMos3Inf ++
            } else if (mos >= 3.5) {
                percentageMos2Inf ++
            } else if (mos > 1){
                percentageMos1Inf ++
            } else {
                percentageMos1Sup ++
            }
        }
        //Count Percent
        if (statistics.mosHistory.isNotEmpty()) {
            // Division runs only for a non-empty history, so an empty one leaves every band and
            // the mean at 0. Example: 1 of 3 samples gives 1/3*100 ≈ 33.3.
            percentageMos1Sup = percentageMos1Sup / statistics.mosHistory.size * 100
            percentageMos1Inf = percentageMos1Inf / statistics.mosHistory.size * 100
            percentageMos2Inf = percentageMos2Inf / statistics.mosHistory.size * 100
            percentageMos3Inf = percentageMos3Inf / statistics.mosHistory.size * 100
            percentageMos4Inf = percentageMos4Inf / statistics.mosHistory.size * 100
            //Mean Mos
            for (mos: Float in statistics.mosHistory) {
                mosMean += mos
            }
            // Example: [4.2, 3.6, 1.0] sums to 8.8, giving a mean of about 2.93.
            mosMean /= statistics.mosHistory.size
        }

        // This single MOSRange instance is assigned to every stream below.
        val mos = MOSRange(
            percentageMos4Inf,
            percentageMos3Inf,
            percentageMos2Inf,
            percentageMos1Inf,
            percentageMos1Sup,
            mosMean
        )

        //Set all field
        for (stats in statistics.streams){
            //AudioLevel Range
            var percentageAudioLevelSilence = 0f
            var percentageAudioLevelInf1 = 0f
            var percentageAudioLevelInf3 = 0f
            var percentageAudioLevelInf6 = 0f
            var percentageAudioLevelSup6 = 0f

            // Bands: above 0.9, above 0.1 up to 0.9, above 0.01 up to 0.1, above 0 up to 0.01, and
            // 0 or below counted as silence. Example: 0.05 counts in Inf3.
            for (level: Double in stats.levels ) {
                if (level > 0.9) {
                    percentageAudioLevelSup6++
                } else if (level> 0.1) {
                    percentageAudioLevelInf6++
                } else if (level> 0.01) {
                    percentageAudioLevelInf3++
                } else if (level > 0) {
                    percentageAudioLevelInf1++
                } else {
                    percentageAudioLevelSilence++
                }
            }
            //Count Percent
            if (stats.levels.isNotEmpty()) {
                // Empty levels leave all five bands at 0.
                percentageAudioLevelSilence = percentageAudioLevelSilence / stats.levels.size * 100
                percentageAudioLevelInf1 = percentageAudioLevelInf1 / stats.levels.size * 100
                percentageAudioLevelInf3 = percentageAudioLevelInf3 / stats.levels.size * 100
                percentageAudioLevelInf6 = percentageAudioLevelInf6 / stats.levels.size * 100
                percentageAudioLevelSup6 = percentageAudioLevelSup6 / stats.levels.size * 100
            }
            // End count percent

            stats.audioLevel = AudioLevel(
                percentageAudioLevelSilence,
                percentageAudioLevelInf1,
                percentageAudioLevelInf3 ,
                percentageAudioLevelInf6,
                percentageAudioLevelSup6
            )

            stats.mos = mos
            stats.codec = statistics.codecName
            // With one update every 5000 ms, 12 updates give a duration of 60 seconds.
            stats.measures = statistics.updateCount
            // Duration in seconds, one update every 5000 ms
            stats.duration = ((statistics.updateCount * 5000)/1000)

            // Inbound streams are attributed to the remote party's bare JID with the resource
            // stripped; a null or unparsable distantJid gives a null originator. Outbound streams
            // use the local user's JID.
            val emitter = if (stats.direction == "inbound-rtp") {
                try {
                    //Distant originator
                    this.distantJid?.let { JidCreate.from(it).asBareJid().toString() }
                }catch (ex: XmppStringprepException){
                    null
                }
            } else {
                //Local originator
                Infrastructure.InstanceHolder.getInstance().userMgr.user.jid
            }

            stats.originator = emitter

            // Rule percentages use the duration just set, with 0 if it is null; each rule is
            // optional and skipped when absent.
            stats.rules?.let { rules ->
                val duration = stats.duration ?: 0
                rules.percentHighDejitter?.computePercents(duration)
                rules.percentHighRTT?.computePercents(duration)
                rules.percentHighLoss?.computePercents(duration)
                rules.percentHighJitter?.computePercents(duration)
                rules.percentHighConcealment?.computePercents(duration)
                rules.percentHighLateAudio?.computePercents(duration)
            }

            // The stream is encoded with the shared RetrofitBuilder.json serializer and reparsed
            // so it can sit in the org.json array.
            jsonArray.put(JSONObject(RetrofitBuilder.json.encodeToJsonElement(stats).toString()))
        }

        // MOS is the mosMean computed above, so it is 0 for an empty history; the other keys copy
        // monitor fields as written.
        val  globalMscoreStats = JSONObject()
        globalMscoreStats.put("type","mscore")
        globalMscoreStats.put("meanMOS", statistics.minMos)
        globalMscoreStats.put("MOS", mosMean)
        globalMscoreStats.put("meanRTT", statistics.minAudioRttMs)
        globalMscoreStats.put("maxRTT", statistics.maxAudioRttMs)
        globalMscoreStats.put("meanJitter", statistics.minAudioJitterMs)
        globalMscoreStats.put("maxJitter", statistics.maxAudioJitterMs)
        globalMscoreStats.put("meanJitterDepth", statistics.maxSentinel)
        globalMscoreStats.put("maxJitterDepth", statistics.minSentinel)
        globalMscoreStats.put("codec", statistics.codecName)
        globalMscoreStats.put("packetsLost", statistics.packetsLost)
        globalMscoreStats.put("packetsReceived", statistics.prevPacketsReceived)
        globalMscoreStats.put("packetsDiscarded", statistics.prevPacketsDiscarded)

        // codecMap holds the codec entries seen so far by id; statsWithCodecList keeps the
        // reported entries in report order.
        val codecMap = mutableMapOf<String, JSONObject>()
        val statsWithCodecList = mutableListOf<JSONObject>()

        // Each entry is flattened into timestampUs, type and id plus its members, with array
        // members expanded by putValue.
        statReport.statsMap.values.forEach {
            val json = JSONObject()
            json.put("timestampUs", it.timestampUs)
            json.put("type", it.type)
            json.put("id", it.id)
            it.members.forEach {
                JsonUtils.putValue(json, it.key, it.value)
            }
            // An entry is reported if its type starts with inbound-rtp or outbound-rtp, or if it
            // is a candidate-pair whose state starts with succeeded and whose writable value reads
            // as true. A JSONException is logged and the entry is skipped.
            val reported = try {
                (json.has("type") && json.getString("type").startsWith("inbound-rtp") ||
                                json.has("type") && json.getString("type").startsWith("outbound-rtp"))
                        || (json.has("type") &&
                                json.getString("type")
                                        .startsWith("candidate-pair") &&
                                json.has("state") &&
                                json.getString("state").startsWith("succeeded") &&
                                json.has("writable") && json.getString("writable").startsWith("true")
                                )
            }catch (ex: JSONException){
                Logger.error("RainbowRTCStatReportKt", ex.toString())
                false
            }
            if (reported) {
                statsWithCodecList.add(json)
                // An RTP entry is followed by its codec entry only when that codec was stored
                // earlier in this same loop; a codec met later is not attached. A codec shared by
                // two RTP entries is added twice.
                if (json.getString("type").startsWith("inbound-rtp") ||
                        json.getString("type").startsWith("outbound-rtp")
                ) {
                    val codecJson = codecMap[json.optString("codecId")]
                    codecJson?.let {
                        statsWithCodecList.add(codecJson)
                    }
                }
            }

            // Codec entries are never reported on their own; they are only stored for later RTP
            // entries.
            if (json.has("type") && json.getString("type").startsWith("codec")) {
                codecMap[json.getString("id")] = json
            }
        }

        statsWithCodecList.forEach {
            jsonArray.put(it)
        }

        // A blank LogStats is filled from the report. If no network info results, an empty
        // NetworkLogStats is created and stored, so networkType and candidatePair are still
        // written.
        val logStats = LogStats(0, 0, "", "", "", "")
        CallQualityMonitor.fillConnectionInfo(statReport, logStats)

        val network = logStats.network ?: NetworkLogStats().also { logStats.network = it }
        globalMscoreStats.put("networkType", network.networkType)

        // network was already set above, so this reuses that same object.
        val pair = logStats.network ?: NetworkLogStats().also { logStats.network = it}
        globalMscoreStats.put("candidatePair", pair.candidatePair)

        // The summary is appended after every stream and raw entry.
        jsonArray.put(globalMscoreStats)

        return jsonArray
    }
}
