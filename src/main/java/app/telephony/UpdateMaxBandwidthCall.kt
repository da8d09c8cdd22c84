/*
 * Holds a room and a bandwidth cap and applies the cap to local video when invoked.
 */
package app.telephony

import app.room2.Room
import conference.updateLocalVideoMaxBandwidthCoroutine

class UpdateMaxBandwidthCall(
    private val bandwidthHolder: Room,
    private val maxBandwidth: Int
) {
    suspend operator fun invoke() {
        updateLocalVideoMaxBandwidthCoroutine(bandwidthHolder, maxBandwidth)
    }
}
