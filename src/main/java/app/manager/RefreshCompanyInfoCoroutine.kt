/*
 * Fetches the user's company from the REST service using the company id in settings, or an empty
 * id when none is set, and updates the owner's shared company data.
 */
package app.manager

import logging.Logger
import app.network.api.RetrofitBuilder

class RefreshCompanyInfoCoroutine(private val owner: CompanyInfoManager) {
    suspend fun refresh() {
        val listeners = owner.listeners
        val allMyCompany = owner.dataStore
        val companyId = owner.resourceProvider.settings?.userCompany.orEmpty()
        val listener =
            RetrofitBuilder.avatarService
                .getCompany(companyId, "full")
        if (listener.isSuccess) {
            val value = listener.value
            Logger.info("CompanyInvitationMgr", "refreshMyCompanyInfo onSuccess")
            allMyCompany.update(value)
            allMyCompany.companyName?.apply { owner.contactCache.resolveContactById(this) }
            val iasSettings = owner.resourceProvider.settings!!.storage
            // Stores the inverse of pushDisabled, so the stored flag is true when push is allowed.
            iasSettings.putBoolean("rainbow.parameters.company.use.push", !allMyCompany.pushDisabled)
            Logger.info(
                "CompanyInvitationMgr",
                "Company use push : " + !allMyCompany.pushDisabled
            )
            owner.sendMonitoringRequest(true)
            listeners.notifyChanged()
        }
        listener.error?.run {
            Logger.warn("CompanyInvitationMgr", "refreshMyCompanyInfo onFailure $message")
            // On failure the data is updated with itself and listeners are still notified, so they
            // react to the current state.
            allMyCompany.update(allMyCompany)
            listeners.notifyChanged()
        }
    }
}
