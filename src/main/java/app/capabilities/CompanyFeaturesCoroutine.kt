package app.capabilities

import app.network.api.RetrofitBuilder
import logging.Logger

class CompanyFeaturesCoroutine(
    private val mgr:CapabilitiesMgr
) {

    suspend fun run() {
        // On success, memory is updated before the store, so listeners fire first. A failure only
        // logs and keeps current features.
        val result = RetrofitBuilder.avatarService.getSubscriptionFeatures(mgr.store.getCompanyId())
        if (result.isSuccess()) {
            val features = result.getValue()!!
            Logger.d(CapabilitiesMgr.TAG, "getCompanyFeatures onSuccess")
            mgr.setCompanyFeatures(features)
            mgr.store.saveCompanyFeatures(features)
        }
        if (result.getError() != null) {
            Logger.e(CapabilitiesMgr.TAG, "getCompanyFeatures FAILED")
        }
    }
}
