/*
 * Fetches profiles for the stored user id and saves a mutable copy on the current user. On success
 * it notifies the manager's listeners; an error only logs a warning.
 */
package app.capabilities

import logging.Logger
import app.network.api.RetrofitBuilder
import contact.Contact
import infrastructure.Infrastructure

suspend fun getUserProfilesCoroutine(capabilitiesMgr: CapabilitiesManager) {
	val response = RetrofitBuilder.messageService.getProfiles(capabilitiesMgr.store.userId)

	if (response.isSuccess) {
		Logger.info("CapabilitiesMgr", ">getUserProfiles onSuccess")
		val featureList = response.value
		val userMgr = Infrastructure.InstanceHolder.getInstance().userMgr
		// The !! throws if a successful response carries a null value.
		userMgr.user.profiles = featureList!!.toMutableList()
		capabilitiesMgr.notifyListeners()
	}

	if (response.error != null) {
		Logger.warn("CapabilitiesMgr", ">getUserProfiles onError")
	}
}
