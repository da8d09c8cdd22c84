package app.telephony

import app.room2.Room
import conference.UpdateLocalVideoMaxBandwidthCoroutine
import infrastructure.Infrastructure
import kotlinx.coroutines.coroutineScope

class UpdateMaxBandwidthCall(
    private val bandwidthHolder: Room,
    private val maxBandwidth: Int
) {
    suspend operator fun invoke() {
        // This value is fetched but the coroutine below does not use it.
        val conferenceMgr = Infrastructure.getInstance().getConferenceMgr()
        // coroutineScope makes invoke return only after the bandwidth update and any children it
        // starts have finished.
        coroutineScope {
            UpdateLocalVideoMaxBandwidthCoroutine(
                bandwidthHolder,
                maxBandwidth
            )()
        }
    }
}
