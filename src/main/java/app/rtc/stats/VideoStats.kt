/*
 * Immutable snapshot of received and decoded video frame counters.
 */
package app.rtc.stats

data class VideoStats(
        val framesReceived: Int,
        val framesDecoded: Int,
        val framesDecodedDelta: Int,
        val nbOfTimesWithoutFramesReceived: Int,
)
