package app.capabilities

import logging.Logger
import app.network.api.RetrofitBuilder
import contact.Contact
import infrastructure.Infrastructure
import zc.s_2

/**
 * Fetches the logged user's profiles and stores them on the current contact; listeners are
 * notified only when the call succeeds.
 */
suspend fun getUserProfilesCoroutine(capabilitiesMgr: CapabilitiesMgr) {
	val response = RetrofitBuilder.getProfileService().getProfiles(capabilitiesMgr.connection.loggedUserId)

	if (response.isSuccess) {
		Logger.info("CapabilitiesMgr", ">getUserProfiles onSuccess")
		val featureList = response.value
		val userMgr = Infrastructure.getInstanceHolder().userMgr
		(userMgr.contact as Contact).profiles = s_2.R(featureList)
		capabilitiesMgr.notifyListeners()
	}

	// Checked separately from success, so a failed fetch only logs and leaves stored profiles
	// unchanged.
	if (response.error != null) {
		Logger.warn("CapabilitiesMgr", ">getUserProfiles onError")
	}
}
