/*
 * Requests settings from the group service and logs a warning when the response reports an error.
 */
package app.telephony

import app.network.api.RetrofitBuilder
import com.torvitec.infra.manager.webrtc.CallManager
import logging.Logger

class RefreshBribeVikSettingsCall(private val telephonyMgr: CallManager) {
    companion object {
        private const val TAG = "TelephonyMgr"
    }
    suspend operator fun invoke() {
        val bribeVikService = RetrofitBuilder.groupService
        val bribevikSettingsWS = bribeVikService.getSettings()
        if (bribevikSettingsWS.isSuccess) {
            val settings = bribevikSettingsWS.value
            val emulatedRingBackTone = settings?.emulatedRingBackTone
        }
        // Checked separately from isSuccess, so the warning depends only on whether error is set.
        if (bribevikSettingsWS.error != null) {
            Logger.warn(TAG, "NO BRIBEVIK SETTINGS FROM RAINBOW")
        }
    }
}
