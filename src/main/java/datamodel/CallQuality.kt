/*
 * Levels are declared from NONE up to AWESOME, so comparing two of them follows that order.
 */
package datamodel

/**
 * Quality of a WebRTC call: the audio [level] (from the MOS), the [network] level (from the sent
 * video) and the reason WebRTC gives for limiting the quality.
 */
data class CallQuality(val level: Level, val network: Level, val qualityLimitationReason: String?) {
    enum class Level { NONE, UNUSABLE, LOW, MEDIUM, GOOD, AWESOME }
}
