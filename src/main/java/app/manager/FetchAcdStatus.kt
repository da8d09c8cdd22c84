/*
 * Reads the ACD agent status over REST and passes it to the manager only on success; an error is
 * only logged.
 */
package app.manager

import app.network.api.RetrofitBuilder
import rest.telephony.hybrid.AcdAgentStatus
import logging.Logger

class FetchAcdStatus(
    private val acdMgr: AcdManager,
) {
    suspend fun fetchAcdStatus() {
        RetrofitBuilder.profileService.getAcdStatus().run {
            if (this.isSuccess) {
                acdMgr.handleAgentStatus(this.value as AcdAgentStatus)
            }
            this.error?.let { Logger.debug("AcdMgr", ">getAcdStatus error ${it.message}") }
        }
    }
}
