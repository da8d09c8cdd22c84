package app.manager

import app.network.api.RetrofitBuilder
import rest.telephony.hybrid.AcdAgentStatus
import logging.Logger

class FetchAcdStatus(
    private val acdMgr: AcdManager,
) {
    /**
     * Only a successful response updates the status. An error is logged and the previous status is
     * kept.
     */
    suspend fun fetchAcdStatus() {
        RetrofitBuilder.getProfileService().getAcdStatus().run {
            if (this.isSuccess()) {
                acdMgr.updateStatus(this.value as AcdAgentStatus)
            }
            this.error?.let { Logger.debug("AcdMgr", ">getAcdStatus error ${it.message}") }
        }
    }
}
