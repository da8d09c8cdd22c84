package app.rtc.stats

import org.junit.Assert.assertTrue
import org.junit.Test
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

/** The sent-video bitrate that rates the call's network, from the outbound video entries of two stats reports. */
class CallQualityMonitorTest {
    private fun report(vararg layers: Pair<String, Long>) = RTCStatsReport(0, layers.associate { (rid, bytes) ->
        "out-$rid" to RTCStats(0, "outbound-rtp", "out-$rid", mapOf("kind" to "video", "rid" to rid, "bytesSent" to bytes))
    })

    @Test
    fun theSimulcastLayersOfAReportAreSummedIntoTheBitrate() {
        val monitor = CallQualityMonitor()
        val logs = LogStats(1, 5, "webrtc", null, "video", null)
        val before = System.currentTimeMillis()
        monitor.update(report("l" to 1000, "m" to 2000, "h" to 3000), logs)
        Thread.sleep(200)
        monitor.update(report("l" to 2000, "m" to 4000, "h" to 6000), logs)
        val elapsed = System.currentTimeMillis() - before
        // 6000 bytes more, over the 200 ms or more between the two reports
        val bitrate = monitor.bytesSentBitrate
        assertTrue("$bitrate", bitrate in 8 * 6000 * 1000 / elapsed..8 * 6000 * 1000 / 200)
    }
}
