/*
 * Fetches the subscription features for the manager's stored company. On success it replaces the
 * manager's company list, which notifies listeners, and saves that list; a failure is only logged.
 */
package app.capabilities

import app.network.api.RetrofitBuilder
import logging.Logger

class CompanyFeaturesCoroutine(
    private val mgr: CapabilitiesManager
) {

    suspend fun run() {
        val result = RetrofitBuilder.avatarService.getSubscriptionFeatures(mgr.store.userCompany.orEmpty())
        if (result.isSuccess) {
            // Throws if a successful result carries a null value.
            val features = result.value!!
            Logger.d(CapabilitiesManager.TAG, "getCompanyFeatures onSuccess")
            mgr.setCompanyFeatures(features)
            mgr.store.saveCompanyFeatures(features)
        }
        if (result.error != null) {
            Logger.e(CapabilitiesManager.TAG, "getCompanyFeatures FAILED")
        }
    }
}
