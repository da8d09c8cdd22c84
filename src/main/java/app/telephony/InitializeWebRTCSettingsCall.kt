/*
 * Loads WebRTC settings and then ICE servers from the user service into the call manager, and
 * schedules a later refresh. The settings request runs first because its turnSrvCount selects
 * which ICE servers to ask for. The manager's ICE list is emptied and refilled in place. When the
 * response's ttl is not -1, a unique WorkManager job runs RefreshWebRTCSettingsWorker after that
 * many seconds.
 */
package app.telephony

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.network.api.RetrofitBuilder
import com.torvitec.infra.manager.webrtc.RefreshWebRTCSettingsWorker
import com.torvitec.infra.manager.webrtc.CallManager
import java.util.concurrent.TimeUnit
import logging.Logger

class InitializeWebRTCSettingsCall(private val telephonyMgr: CallManager) {
    companion object {
        private const val TAG = "TelephonyMgr"
    }
    suspend operator fun invoke() {
        // This is the manager's own list, so clearing and adding below change it for every holder
        // of it.
        val iceServers = telephonyMgr.iceServers
        val webRtcSettingsWS = RetrofitBuilder.userService.getWebrtcSettings("android")

        if (webRtcSettingsWS.isSuccess) {
            webRtcSettingsWS.value?.let { settings ->
                // Store settings in a field
                telephonyMgr.webRtcSettings = settings
                Logger.info(TAG, settings.toString())
            }
        }

        if (webRtcSettingsWS.error != null) {
            Logger.warn(TAG, "NO WEBRTC SETTINGS FROM RAINBOW")
        }

        // Read from the manager rather than from the response, so a failed settings fetch falls
        // back to the settings stored before.
        val iceServersId: Int = telephonyMgr.webRtcSettings.negotiation.turnSrvCount

        val iceServersWS =
            RetrofitBuilder.userService.getIceServers(iceServersId)

        if (iceServersWS.isSuccess) {

            // A success with no body returns here, which skips the scheduling and the error check
            // below.
            val response = iceServersWS.value ?: return
            //should refresh iceServers with this interval

            val ttl = response.ttl
            val iceServersList = response.data

            // Store iceServers in an iceServers field
            Logger.info(TAG, "Found " + iceServersList.size + " Ice Servers")
            iceServers.clear()

            for (channelInfo in iceServersList) {
                // Credentials stay out of the log
                Logger.info(TAG, "Ice Server: " + channelInfo.urls)
                iceServers.add(channelInfo)
            }

            // A ttl of -1 schedules nothing. A ttl of 3600 delays the worker by an hour, and
            // REPLACE under the fixed name drops any refresh still pending.
            if (ttl != -1) {
                val refreshWork: OneTimeWorkRequest =
                    OneTimeWorkRequest.Builder(RefreshWebRTCSettingsWorker::class.java).setInitialDelay(
                        ttl.toLong(), TimeUnit.SECONDS
                    ).build()

                WorkManager.getInstance(telephonyMgr.context).enqueueUniqueWork(
                    "RefreshWebRTCSettingsWorker", ExistingWorkPolicy.REPLACE, refreshWork
                )
            }
        }

        if (iceServersWS.error != null) {
            Logger.warn(TAG, "NO ICE SERVERS FROM RAINBOW")
        }

    }
}
