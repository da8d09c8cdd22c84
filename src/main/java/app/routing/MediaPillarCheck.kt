package app.routing

import logging.Logger
import app.network.api.RetrofitBuilder

/**
 * Task checking the presence of a media pillar number in the user's account
 * Updates accordingly the internal data structure and device status
 */
internal class MediaPillarCheck(private val routingMgr: RoutingManager) {

    suspend fun run() {
        val result = RetrofitBuilder.userService.getMediaPillars()

        if (result.isSuccess) {
            result.getOrNull()?.let { response ->
                Logger.debug("RoutingMgr", ">checkIfUserHasAMediaPillar: " + response.mediaPillars.size)
                // Endpoints are cleared first, so running this check again does not add
                // the same pillars a second time.
                routingMgr.mediaPillarEndpoints.clear()
                routingMgr.mediaPillarEndpoints.addAll(response.mediaPillars.map{
                    JidRegistration(it)
                })
                routingMgr.userAddress = response.rainbowPhoneNumber
                routingMgr.userDomain = response.prefix
                // The first-check state is restarted before registering, so registration starts
                // from the new endpoints and user address.
                routingMgr.restartFirstMediaPillarCheck()
                routingMgr.registerWithMediaPillars()
            }
        }

        // Checked on its own, not as an else branch, so an error is logged whatever the success
        // branch did.
        result.error?.let {
            app.prefs.LogUtils.logWithTag(">checkIfUserHasAMediaPillar: ", it.message, "RoutingMgr")
        }
    }
}
