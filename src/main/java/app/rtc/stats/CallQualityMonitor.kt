/*
 * Turns successive WebRTC stats reports into call-quality figures. update walks every entry of one
 * report and keeps the previous cumulative counters, so it can derive per-interval loss,
 * round-trip time and jitter-buffer delay. It copies the results into the caller's LogStats and
 * into per-SSRC quality rules. computeMos reads the audio round-trip, jitter-buffer delay, codec
 * name and loss share left behind by earlier update calls and returns a score, tracking its
 * history and minimum. Each update ends with fillConnectionInfo, which describes the selected
 * candidate pair; nothing here synchronizes the mutable fields.
 */
package app.rtc.stats

import app.chat.TimeUtil
import java.util.concurrent.atomic.AtomicInteger
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

// Class to compute call quality metrics like MOS and quality rules points
class CallQualityMonitor {
  // Properties for video stats
  var frameWidth = 0
  var frameHeight = 0
  /**
   * Sum of the bytesSent counters of all outbound video entries in the latest report; reset to
   * zero at the first such entry of each new update.
   */
  private var bytesSent = 0L
  /**
   * Outbound video bitrate in bits per second; it keeps its last value when no positive time span
   * is available.
   */
  var bytesSentBitrate = 0L
  /**
   * Clock time in ms, from TimeUtil, taken at the first outbound video entry of the current
   * report.
   */
  private var lastBytesSentTime = 0L
  // The previous report's video bytes and time, and the update whose layers bytesSent sums
  private var prevBytesSent = 0L
  private var prevBytesSentTime = 0L
  /**
   * Holds the updateCount of the report whose layers bytesSent is summing, so a mismatch marks the
   * first outbound video entry of a new report.
   */
  private var bytesSentUpdate = 0

  // States used to compute deltas
  private var prevTotalSamplesReceived: Double = 0.0
  private var prevConcealedSamples: Double = 0.0
  /**
   * Incremented once per update call and used as the identity of the current report.
   */
  internal var updateCount = 0
  private var prevAudioRoundTrip: Double = 0.0
  private var prevAudioTotalRoundTripTime: Double = 0.0
  private var prevVideoRoundTrip: Double = 0.0
  private var prevVideoTotalRoundTripTime: Double = 0.0
  private var prevAudioJitterBufferDelay: Double = 0.0
  private var prevAudioJitterBufferCount: Double = 0.0
  private var prevVideoJitterBufferDelay: Double = 0.0
  private var prevVideoJitterBufferCount: Double = 0.0
  /**
   * Change in audio packetsReceived between the last two inbound audio entries; also exported as
   * deltaPacketsReceived.
   */
  private var audioPacketsLostDelta: Double = 0.0
  internal var prevPacketsReceived: Double = 0.0
  /**
   * Cumulative audio packetsLost from the latest report, used both as the base for the next loss
   * share and as a total.
   */
  internal var packetsLost: Double = 0.0
  internal var prevPacketsDiscarded: Double = 0.0

  // Current round-trip time and jitter buffer values
  private var audioRttMs: Double = 100.0
  private var videoRttMs: Double = 100.0
  private var audioJitterMs: Double = 60.0
  private var videoJitterMs: Double = 60.0

  /** List of SSRC stats (audio and video). */
  val streams = ArrayList<SSRCStats>()

  // Current quality values
  val currentValues = HashMap<String, Any>()
  val sequence = AtomicInteger(0)
  /**
   * Start at opposite ends of the Double range, so the first reading above Double.MIN_VALUE sets
   * both bounds.
   */
  var minAudioRttMs = Double.MAX_VALUE
  var maxAudioRttMs = Double.MIN_VALUE
  var minAudioJitterMs = Double.MAX_VALUE
  var maxAudioJitterMs = Double.MIN_VALUE
  internal val maxSentinel = Double.MAX_VALUE
  internal val minSentinel = Double.MIN_VALUE
  /**
   * Starts at 4.5, the value computeMos returns for raw scores above 100, and only ever decreases.
   */
  var minMos = 4.5f

  // All computed MOS values
  internal val mosHistory = ArrayList<Float>()

  // Current audio codec and video quality limitation reason
  var codecName = ""
  var qualityLimitationReason = ""
  /**
   * At most four VideoStats entries, newest at index 0.
   */
  val recentFrames = ArrayList<VideoStats>()

  // Function to compute the "Mean Opinion Score" based on the E-model formula
  fun computeMos(): Float {
    // Compute min and max round-trip time values for audio
    if (audioRttMs > maxAudioRttMs) {
      maxAudioRttMs = audioRttMs
    }
    if (audioRttMs < minAudioRttMs) {
      minAudioRttMs = audioRttMs
    }

    currentValues["audioRttOnSent"] = audioRttMs
    // Compute min and max jitter values for audio
    if (audioJitterMs > maxAudioJitterMs) {
      maxAudioJitterMs = audioJitterMs
    }
    if (audioJitterMs < minAudioJitterMs) {
      minAudioJitterMs = audioJitterMs
    }
    currentValues["audioJitterOnRecv"] = audioJitterMs
    val mos: Double
    // Percentage loss for the last interval, as written by update; 0 when update has not stored it
    // yet.
    val audioPacketsLost = (currentValues["audioPacketsLostOnRecv"] as? Number)?.toDouble() ?: 0.0
    // codecName is the mimeType part after the slash, matched here as an exact, case-sensitive
    // string.
    if (this.codecName == "opus") {
      // Effective latency: half of the RTT + audio jitter + processing delay of about 20ms
      val effectiveLatency = audioRttMs / 2.0 + audioJitterMs + 20.0
      // Loss impairment
      val Ie = audioPacketsLost / (audioPacketsLost + 4.3) * 121.8 + 10.2
      // Delay impairment
      val Id = if (effectiveLatency <= 100.0) {
        0.0
      } else {
        // x is log2(latency / 100), so a latency of 200 ms gives x = 1.
        val x = (Math.log(effectiveLatency) - Math.log(100.0)) / Math.log(2.0)
        (Math.pow(Math.pow(x, 6.0) + 1.0, 1.0 / 6.0) -
          Math.pow(Math.pow(x / 3.0, 6.0) + 1.0, 1.0 / 6.0) * 3.0 + 2.0) * 37.0
      }
      // R-factor
      val R = 148 - Id - Ie
      // Compute MOS
      mos = (R / 1.48)
    } else {
      // R-factor reduced by the audio packet loss percentage
      val R = 93.2 - audioPacketsLost
      // Effective latency: half of the RTT + audio jitter + processing delay of about 20ms
      val effectiveLatency = audioRttMs / 2.0 + audioJitterMs + 20.0
      // The product with 0.11 counts only when latency exceeds 177.3, because the conditional
      // factor zeroes it below that; the 0.024 latency term always applies.
      val latencyOverThreshold = effectiveLatency - 177.3
      mos = 0.18 * R * R - R * 27.9 + 1126.62 - (latencyOverThreshold * 0.11 *
        (if (latencyOverThreshold < 0.0) 0.0 else 1.0) + effectiveLatency * 0.024)
    }
    // Out-of-range raw scores return fixed values and bypass mosHistory and minMos.
    if (mos < 0) {
      return 1f
    } else if (mos > 100) {
      return 4.5f
    }
    // Maps the raw score onto the MOS scale: 0 gives 1 and 100 gives 4.5, and the cubic term lifts
    // values between 60 and 100.
    val finalMos = ((100 - mos) * ((mos - 60) * (7e-6 * mos)) + (0.035 * mos + 1)).toFloat()
    mosHistory.add(finalMos)
    if (finalMos < minMos) {
      minMos = finalMos
    }
    return finalMos
  }

  /**
   * Linear search by SSRC, so later calls return the same object and its rules accumulate across
   * reports.
   */
  fun getOrCreateStream(ssrc: String): SSRCStats {
    val existing = streams.firstOrNull { it.ssrc == ssrc }
    if (existing == null) {
      val created = SSRCStats(ssrc)
      streams.add(created)
      return created
    }
    return existing
  }

  /**
   * Reports must arrive in time order for the same connection, because every delta is taken
   * against the totals of the previous call. Entry types other than the three handled are skipped.
   */
  fun update(report: RTCStatsReport, logStats: LogStats) {
    val mediaType = logStats.mediaType
    // Incremented before the loop, so every outbound video entry of this report sees the same
    // value.
    updateCount += 1
    for (stats in report.statsMap.values) {
      // Retrieve all key/values pairs
      val values = toStringMap(stats)
      when (stats.type) {
        "inbound-rtp" -> {
          val kind = values["kind"]
          if (kind == "audio") {
            val packetsLostValue = values["packetsLost"]
            val packetsReceivedValue = values["packetsReceived"]
            if (packetsLostValue != null && packetsReceivedValue != null) {
              // Example: packetsReceived 1000 to 1100 and packetsLost 10 to 15 give a delta of 100
              // and a loss share of 100 * 5 / 100 = 5 percent.
              audioPacketsLostDelta = packetsReceivedValue.toInt() - prevPacketsReceived
              currentValues["audioPacketsLostOnRecv"] = if (audioPacketsLostDelta == 0.0) {
                100.0
              } else {
                100 * (packetsLostValue.toInt() - packetsLost) / (packetsReceivedValue.toInt() - prevPacketsReceived)
              }
              // Overwritten only after the share is computed, because the share needs the old
              // values.
              packetsLost = packetsLostValue.toInt().toDouble()
              prevPacketsReceived = packetsReceivedValue.toInt().toDouble()
            }
            // Compute jitter buffer size in ms: (jitter buffer delay / emitted count) * 1000
            val jitterBufferDelayValue = values["jitterBufferDelay"]?.toDouble()
            val jitterBufferEmittedCountValue = values["jitterBufferEmittedCount"]?.toDouble()
            // The positive-count check avoids dividing by zero and keeps the previous delay when
            // no samples were emitted. Example: delay 1.2 to 1.5 s over counts 100 to 110 gives
            // 0.3 / 10 * 1000 = 30 ms.
            if (jitterBufferDelayValue != null && jitterBufferEmittedCountValue != null &&
              jitterBufferEmittedCountValue - prevAudioJitterBufferCount > 0) {
              audioJitterMs = (jitterBufferDelayValue - prevAudioJitterBufferDelay) /
                (jitterBufferEmittedCountValue - prevAudioJitterBufferCount) * 1000L
              prevAudioJitterBufferDelay = jitterBufferDelayValue
              prevAudioJitterBufferCount = jitterBufferEmittedCountValue
            }

            var deltaTotalSamplesReceived: Double = 0.0
            val totalSamplesReceivedValue = values["totalSamplesReceived"]
            if (totalSamplesReceivedValue != null) {
              deltaTotalSamplesReceived = totalSamplesReceivedValue.toDouble() - prevTotalSamplesReceived
              prevTotalSamplesReceived = totalSamplesReceivedValue.toDouble()
            }

            var deltaConcealedSamples: Double = 0.0
            val concealedSamplesValue = values["concealedSamples"]
            if (concealedSamplesValue != null) {
              deltaConcealedSamples = concealedSamplesValue.toDouble() - prevConcealedSamples
              prevConcealedSamples = concealedSamplesValue.toDouble()
            }

            val codecIdValue = values["codecId"]
            if (codecIdValue != null) {
              // Searches the whole report for the codec entry with this id; a mimeType such as
              // audio/opus yields opus, which computeMos then checks.
              val codecStats = report.statsMap.values.find { it.type == "codec" && it.id == codecIdValue }
              if (codecStats != null) {
                val codecValues = toStringMap(codecStats)
                val mimeType = codecValues["mimeType"]
                codecName = mimeType?.split("/")?.get(1) ?: ""
              }
            }

            var deltaPacketsDiscarded: Double = 0.0
            val packetsDiscardedValue = values["packetsDiscarded"]
            if (packetsDiscardedValue != null) {
              deltaPacketsDiscarded =
                packetsDiscardedValue.toDouble() - prevPacketsDiscarded
              prevPacketsDiscarded = packetsDiscardedValue.toDouble()
            }

            // Get the ID of the selected candidate pair from the transport stats
            val transportId = values["transportId"]
            // Matched by this entry's transportId, whereas fillConnectionInfo takes the first
            // transport entry it finds.
            val transport = report.statsMap.values.find { it.type == "transport" && it.id == transportId }
            val selectedCandidatePairId = transport?.members?.get("selectedCandidatePairId")?.toString()

            // Used when the candidate pair is missing or has no responses yet.
            var averageRtt = 100.0

            // Get the selected candidate pair from the transport and extract the RTT
            val candidatePair = report.statsMap.values.find {
                it.type == "candidate-pair" && it.id == selectedCandidatePairId
            }
            val totalRoundTripTime = candidatePair?.members?.get("totalRoundTripTime")?.toString()?.toDouble()
            val responsesReceived = candidatePair?.members?.get("responsesReceived")?.toString()?.toDouble()
            if (totalRoundTripTime != null && responsesReceived != null && responsesReceived > 0) {
              // An average over the whole connection rather than the interval. Example: 2.5 s
              // total over 50 responses gives 50 ms.
              averageRtt = (totalRoundTripTime / responsesReceived) * 1000L
            }

            val audio = logStats.getAudio()
            // Created on first use and stored back into the audio logs, so later reports update
            // the same object.
            val audioLogs = audio.receivedLogs ?: AudioLogs().also { audio.receivedLogs = it }
            audioLogs.totalPacketsReceived = prevPacketsReceived
            audioLogs.totalPacketsLost = packetsLost
            audioLogs.deltaPacketsReceived = audioPacketsLostDelta
            audioLogs.jitterBufferMs = audioJitterMs
            audioLogs.codec = codecName
            audioLogs.totalPacketsReceivedDiscarded = prevPacketsDiscarded
            audioLogs.totalBytesReceived = values["bytesReceived"]?.toDouble()
            // The jitter member is in seconds; multiplying by 1000 gives ms.
            audioLogs.jitterMs = values["jitter"]?.toDouble()?.times(1000L) // Jitter
            audioLogs.mid = values["mid"]
            val ssrc = values["ssrc"]
            if (ssrc != null) {
              val streamStats = getOrCreateStream(ssrc)
              val qualityRules = streamStats.rules
              streamStats.setDirection("inbound")
              streamStats.updateAudioLevel(values)

              // Adds 1 when half the gap between the jitter-buffer delay and the RTT exceeds 200
              // ms while the RTT is below 200 ms, and 0 otherwise. Example: buffer 650 and RTT 150
              // give 250, so 1. Nullable rules are skipped when absent.
              qualityRules.percentHighDejitter?.addValue(if (((audioJitterMs - averageRtt) / 2 > 200) && averageRtt < 200) 1.0 else 0.0)
              qualityRules.percentHighRTT.addValue(averageRtt)
              // A cumulative loss share since the stream began, unlike the per-interval value in
              // currentValues; for example 15 lost of 1100 gives about 1.36.
              qualityRules.percentHighLoss.addValue(if (prevPacketsReceived > 0) 100 * packetsLost / prevPacketsReceived else 0.0)
              qualityRules.percentHighJitter.addValue(audioLogs.jitterMs)
              // A per-interval share; for example 960 concealed out of 48000 received samples
              // gives 2 percent.
              qualityRules.percentHighConcealment?.addValue(if (deltaTotalSamplesReceived > 0) 100 * deltaConcealedSamples / deltaTotalSamplesReceived else 0.0)
              // The raw count of packets discarded during the interval, not a share.
              qualityRules.percentHighLateAudio?.addValue(deltaPacketsDiscarded)
            }
          } else if (kind == "video") {
            // Compute jitter buffer size in ms: (jitter buffer delay / emitted count) * 1000
            val jitterBufferDelayValue = values["jitterBufferDelay"]?.toDouble()
            val jitterBufferEmittedCountValue = values["jitterBufferEmittedCount"]?.toDouble()
            if (jitterBufferDelayValue != null && jitterBufferEmittedCountValue != null &&
              jitterBufferEmittedCountValue - prevVideoJitterBufferCount > 0) {
              videoJitterMs = (jitterBufferDelayValue - prevVideoJitterBufferDelay) /
                (jitterBufferEmittedCountValue - prevVideoJitterBufferCount) * 1000L
              prevVideoJitterBufferDelay = jitterBufferDelayValue
              prevVideoJitterBufferCount = jitterBufferEmittedCountValue
            }
            // Keep stats about the latest frames received and decoded, newest first
            if (recentFrames.size > 3) {
              recentFrames.removeAt(recentFrames.size - 1)
            }
            val framesReceived = values["framesReceived"]?.toInt() ?: 0
            var timesWithoutFramesReceived = 0
            // Counts consecutive reports in which framesReceived equals the newest stored value,
            // and falls back to 0 once it changes.
            if (recentFrames.isNotEmpty() && recentFrames[0].framesReceived == framesReceived) {
              timesWithoutFramesReceived = recentFrames[0].nbOfTimesWithoutFramesReceived + 1
            }
            val framesDecoded = values["framesDecoded"]?.toInt() ?: 0
            recentFrames.add(
              0,
              VideoStats(
                framesReceived,
                framesDecoded,
                framesDecoded - (recentFrames.firstOrNull()?.framesDecoded ?: 0),
                timesWithoutFramesReceived
              )
            )

            val mid = values["mid"]
            // Goes to the sharing stats when the whole LogStats is marked SHARING or this entry's
            // mid is "2"; those stats are created on demand.
            val videoReceivedLogs = if (mediaType == "SHARING" || mid == "2") {
              logStats.sharing ?: VideoLogStats().also { logStats.sharing = it }
            } else {
              logStats.getVideo()
            }.getOrCreateReceived()
            // Plain copies of the cumulative counters; a missing member writes null over any
            // earlier value.
            videoReceivedLogs.totalPacketsReceived = values["packetsReceived"]?.toDouble()
            videoReceivedLogs.totalPacketsReceivedDiscarded = values["packetsDiscarded"]?.toDouble()
            videoReceivedLogs.totalPacketsLost = values["packetsLost"]?.toDouble()
            videoReceivedLogs.totalBytesReceived = values["bytesReceived"]?.toDouble()
            videoReceivedLogs.totalDecodeTimeSeconds = values["totalDecodeTime"]?.toDouble()
            videoReceivedLogs.totalFramesReceived = values["framesReceived"]?.toDouble()
            videoReceivedLogs.totalFramesDecoded = values["framesDecoded"]?.toDouble()
            videoReceivedLogs.totalPliCount = values["pliCount"]?.toDouble()
            videoReceivedLogs.totalNackCount = values["nackCount"]?.toDouble()
            videoReceivedLogs.totalFramesDropped = values["framesDropped"]?.toDouble()
            videoReceivedLogs.totalFreezeCount = values["freezeCount"]?.toDouble()
            videoReceivedLogs.jitterMs = values["jitter"]?.toDouble()?.times(1000L)
            videoReceivedLogs.jitterBufferMs = videoJitterMs
            videoReceivedLogs.frameWidth = values["frameWidth"]?.toDouble()
            videoReceivedLogs.frameHeight = values["frameHeight"]?.toDouble()
            videoReceivedLogs.framesPerSecond = values["framesPerSecond"]?.toDouble()
            var codec: String? = null
            val codecId = values["codecId"]
            if (codecId != null) {
              val codecStats = report.statsMap.values.find { it.type == "codec" && it.id == codecId }
              if (codecStats != null) {
                val codecValues = toStringMap(codecStats)
                val mimeType = codecValues["mimeType"]
                codec = mimeType?.split("/")?.get(1) ?: ""
              }
            }
            videoReceivedLogs.codec = codec
            videoReceivedLogs.mid = mid
          }
        }
        "outbound-rtp" -> {
          val kind = values["kind"]
          if (kind == "audio") {
            val audio = logStats.getAudio()
            val audioSentLogs = audio.sentLogs ?: AudioLogs().also { audio.sentLogs = it }
            audioSentLogs.totalPacketsSent = values["packetsSent"]?.toDouble()
            audioSentLogs.totalBytesSent = values["bytesSent"]?.toDouble()
            audioSentLogs.targetBitrate = values["targetBitrate"]?.toDouble()
            audioSentLogs.mid = values["mid"]
            val ssrc = values["ssrc"]
            if (ssrc != null) {
              val streamStats = getOrCreateStream(ssrc)
              streamStats.setDirection("outbound")

              // Uses the first media-source entry found in the report, without matching it by id.
              val audioSourceStats = report.statsMap.values.find { it.type == "media-source" }
              if (audioSourceStats != null) {
                val audioSourceValues = toStringMap(audioSourceStats)
                streamStats.updateAudioLevel(audioSourceValues)
              }
            }
          } else if (kind == "video") {
            // With several simulcast entries, the last one iterated sets these fields.
            values["frameHeight"]?.let { frameHeight = it.toInt() }
            values["frameWidth"]?.let { frameWidth = it.toInt() }
            values["framesPerSecond"]?.toDouble()
            values["qualityLimitationReason"]?.let { qualityLimitationReason = it }
            // Simulcast sends one entry a layer: the layers of one report are summed, and the
            // bitrate is taken from the previous report's sum and time.
            if (bytesSentUpdate != updateCount) {
              bytesSentUpdate = updateCount
              prevBytesSent = bytesSent
              bytesSent = 0L
              prevBytesSentTime = lastBytesSentTime
              lastBytesSentTime = TimeUtil.currentTimeMillis()
            }
            values["bytesSent"]?.let { bytesSent += it.toLong() }
            // No bitrate until the second report carrying outbound video, because
            // prevBytesSentTime is still zero before then.
            if (prevBytesSentTime != 0L) {
              val lastBytesSentTimeDeltaMs = lastBytesSentTime - prevBytesSentTime
              // Bitrate in bits per second from the bytes sent since the last update
              if (lastBytesSentTimeDeltaMs > 0) {
                // Recomputed after each layer is added, so the value is final only after the
                // report's last layer. Example: 500000 bytes now against 375000, 1000 ms apart,
                // gives 1000 * 8 * 125000 / 1000 = 1000000 bps.
                bytesSentBitrate = 1000 * (8 * (bytesSent - prevBytesSent)) / lastBytesSentTimeDeltaMs
              }
            }

            val rid = values["rid"]
            val video = logStats.getVideo()
            // The simulcast rid l, m or h selects its own layer log; an absent or unknown rid goes
            // to the sent log.
            val videoSentLogs = when (rid) {
              null -> video.sent ?: VideoLogs().also { video.sent = it }
              "l" -> video.low ?: VideoLogs().also { video.low = it }
              "m" -> video.medium ?: VideoLogs().also { video.medium = it }
              "h" -> video.high ?: VideoLogs().also { video.high = it }
              else -> video.sent ?: VideoLogs().also { video.sent = it }
            }
            videoSentLogs.totalPacketsSent = values["packetsSent"]?.toDouble()
            videoSentLogs.totalBytesSent = values["bytesSent"]?.toDouble()
            videoSentLogs.totalEncodeTimeSeconds = values["totalEncodeTime"]?.toDouble()
            videoSentLogs.totalFramesSent = values["framesSent"]?.toDouble()
            videoSentLogs.totalFramesEncoded = values["framesEncoded"]?.toDouble()
            videoSentLogs.totalPliCount = values["pliCount"]?.toDouble()
            videoSentLogs.totalNackCount = values["nackCount"]?.toDouble()
            videoSentLogs.targetBitrate = values["targetBitrate"]?.toDouble()
            videoSentLogs.frameWidth = values["frameWidth"]?.toDouble()
            videoSentLogs.frameHeight = values["frameHeight"]?.toDouble()
            videoSentLogs.framesPerSecond = values["framesPerSecond"]?.toDouble()
            videoSentLogs.qualityLimitationReason = values["qualityLimitationReason"]

            // Video codec information
            var codec: String? = null
            val videoSentCodecId = values["codecId"]
            if (videoSentCodecId != null) {
              val codecStats = report.statsMap.values.find { it.type == "codec" && it.id == videoSentCodecId }
              if (codecStats != null) {
                val codecValues = toStringMap(codecStats)
                val mimeType = codecValues["mimeType"]
                codec = mimeType?.split("/")?.get(1) ?: ""
              }
            }
            videoSentLogs.codec = codec
            videoSentLogs.mid = values["mid"]
          }
        }
        "remote-inbound-rtp" -> {
          // These counters come from the far end's receiver reports and are cumulative since the
          // stream began.
          val roundTripTimeMeasurements = values["roundTripTimeMeasurements"]?.toDouble()
          val totalRoundTripTime = values["totalRoundTripTime"]?.toDouble()
          if (roundTripTimeMeasurements != null && totalRoundTripTime != null) {
            val kind = values["kind"]
            if (kind == "audio") {
              // Example: totalRoundTripTime 1.2 to 1.5 s over 20 to 25 measurements gives 0.3 / 5
              // * 1000 = 60 ms.
              if (roundTripTimeMeasurements - prevAudioRoundTrip > 0) {
                audioRttMs = (totalRoundTripTime - prevAudioTotalRoundTripTime) /
                  (roundTripTimeMeasurements - prevAudioRoundTrip) * 1000L
                prevAudioRoundTrip = roundTripTimeMeasurements
                prevAudioTotalRoundTripTime = totalRoundTripTime

                val audio = logStats.getAudio()
                val audioLogs = audio.receivedLogs ?: AudioLogs().also { audio.receivedLogs = it }
                audioLogs.roundTripTimeMs = audioRttMs
              }
              // The rules get audioRttMs even when it was not refreshed by this entry.
              values["ssrc"]?.let { ssrc ->
                val streamStats = getOrCreateStream(ssrc)
                val qualityRules = streamStats.rules
                qualityRules.percentHighRTT.addValue(audioRttMs)
                qualityRules.percentHighJitter.addValue(values["jitter"]?.toDouble()?.times(1000L))
                // The remote side's cumulative lost-packet count, added as is.
                qualityRules.percentHighLoss.addValue(values["packetsLost"]?.toDouble())
              }
            } else if (kind == "video") {
              if (roundTripTimeMeasurements - prevVideoRoundTrip > 0) {
                videoRttMs = (totalRoundTripTime - prevVideoTotalRoundTripTime) /
                  (roundTripTimeMeasurements - prevVideoRoundTrip) * 1000L
                prevVideoRoundTrip = roundTripTimeMeasurements
                prevVideoTotalRoundTripTime = totalRoundTripTime

                val mid = values["mid"]
                // The same sharing selection as for inbound video, so the RTT lands in the same
                // received log.
                val videoReceivedLogs = if (mediaType == "SHARING" || mid == "2") {
                  logStats.sharing ?: VideoLogStats().also { logStats.sharing = it }
                } else {
                  logStats.getVideo()
                }.getOrCreateReceived()
                videoReceivedLogs.roundTripTimeMs = videoRttMs
              }
            }
          }
        }
      }
    }
    // Runs once per update, after every entry has been processed.
    fillConnectionInfo(report, logStats)
  }

  companion object {
    /**
     * Converts each member value with toString, so callers must parse numbers back from text.
     */
    private fun toStringMap(stats: RTCStats): HashMap<String, String> {
      val values = HashMap<String, String>()
      for (member in stats.members.keys) {
        values[member] = stats.members[member].toString()
      }
      return values
    }

    /**
     * Follows the first transport entry to its selected candidate pair, then to the local and
     * remote candidates. The network log is written only when both candidates are found; otherwise
     * it keeps its previous content.
     */
    internal fun fillConnectionInfo(report: RTCStatsReport, logStats: LogStats) {
      val transportStats = report.statsMap.values.find { it.type == "transport" }
      val selectedCandidatePairId = transportStats?.members?.get("selectedCandidatePairId")?.toString()
      val candidatePair = report.statsMap.values.find { it.type == "candidate-pair" && it.id == selectedCandidatePairId }
      val localCandidateId = candidatePair?.members?.get("localCandidateId")
      val remoteCandidateId = candidatePair?.members?.get("remoteCandidateId")

      val localCandidate = report.statsMap.values.find { it.type == "local-candidate" && it.id == localCandidateId }
      val remoteCandidate = report.statsMap.values.find { it.type == "remote-candidate" && it.id == remoteCandidateId }

      if (localCandidate != null && remoteCandidate != null) {
        val localMembers = localCandidate.members
        val remoteMembers = remoteCandidate.members

        val networkType = localMembers["networkType"]?.toString()
        val localIp = localMembers["ip"]?.toString()
        val localPort = localMembers["port"]?.toString()
        val localCandidateType = localMembers["candidateType"]?.toString()
        val localProtocol = localMembers["protocol"]?.toString()

        val remoteIp = remoteMembers["ip"]?.toString()
        val remotePort = remoteMembers["port"]?.toString()
        val remoteCandidateType = remoteMembers["candidateType"]?.toString()
        val remoteProtocol = remoteMembers["protocol"]?.toString()

        val networkLogs = logStats.network ?: NetworkLogStats().also { logStats.network = it }
        networkLogs.networkType = networkType
        // Format: local ip:port [type] (protocol) <-> remote ip:port [type] (protocol); a missing
        // member prints as null.
        networkLogs.candidatePair = "$localIp:$localPort [$localCandidateType] ($localProtocol) <-> $remoteIp:$remotePort [$remoteCandidateType] ($remoteProtocol)"
      }
    }
  }
}
