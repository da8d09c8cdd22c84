/*
 * Chooses a server source by user type. For a BribeVik user it fetches the device list and keeps
 * the devices not typed "generic". It starts the ringing-devices fetch in the background and
 * registers with each webrtc device. For other users it fetches the nomadic status, updates the
 * forward number and checks automatic VoIP activation. Both branches log server errors, but only
 * the nomadic branch clears the forward state on failure.
 */
package app.routing

import logging.Logger
import app.network.api.RetrofitBuilder
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import bribevik.BribeVikDevice

/**
 * Retrieves the nomadic status from the server, or the BribeVik devices for a BribeVik user
 */
internal class NomadicStatusRetrieval(private val routingMgr: RoutingManager) {

    suspend fun run() {
        // forwardState is read once before the branches, so the success path and the error path of
        // the nomadic call write to the same holder.
        val forwardState = routingMgr.forwardState
        with(routingMgr.sdk) {
            // bribevik media pillar activation
            if(user.isBribeVikUser) {
                val result = RetrofitBuilder.groupService.getDevices()
                // Devices typed "generic" are dropped before storing, so mediaPillars and the loop
                // below only see the other devices.
                if (result.isSuccess) result.value!!.let { devices ->
                    routingMgr.mediaPillars = devices.filter {
                        it.type != "generic"
                    }
                    if (user.isBribeVikUser) {
                        // The ringing-device fetch runs in its own coroutine on the services
                        // scope, so this run goes on to register without waiting for it.
                        Infrastructure.InstanceHolder.getInstance().services.launch {
                            RingingDevicesRetrieval(routingMgr).run()
                        }
                    }

                    routingMgr.mediaPillars?.forEach { device: BribeVikDevice ->
                        Logger.debug("RoutingMgr", device.toString())
                        if (device.type == "webrtc") {
                            // The endpoints are cleared for each webrtc device and registration is
                            // restarted each time. With devices [webrtc A, other B, webrtc C],
                            // only C's endpoint remains, and userAddress and mediaPillarRegistered
                            // end up taken from C.
                            routingMgr.mediaPillarEndpoints.clear()
                            routingMgr.mediaPillarEndpoints.add(
                                JidRegistration(device.jid_wrg)
                            )
                            routingMgr.userAddress = device.deviceId
                            routingMgr.mediaPillarRegistered = device.monolineIncomingMode
                            routingMgr.restartFirstMediaPillarCheck()
                            routingMgr.registerWithMediaPillars()
                        }
                    }
                }
                result.error?.let {
                    app.prefs.LogUtils.logWithTag("failed to get BribeVik devices, ", it.message, "RoutingMgr")
                }

            } else {
                // Legacy nomadic RBS activation
                val result = RetrofitBuilder.profileService.getNomadic()
                if (result.isSuccess) {
                    result.getOrNull()?.let {
                        routingMgr.updateForwardNumber(it)
                        // The fetched status reaches forwardState only while the feature
                        // configuration is pending; otherwise only the forward number is updated.
                        if (routingMgr.featureConfig.isPending) {
                            forwardState.value = it
                        }
                        Logger.debug("RoutingMgr", "Nomadic activated: ${it.modeActivated} to: ${it.destination}")
                        routingMgr.checkAutomaticVoIPActivation()
                    }
                }
                // On failure forwardState is reset to null, so it holds no status instead of the
                // last fetched one.
                result.error?.let {
                    Logger.error("RoutingMgr", "failed to get nomadic status: $it")
                    forwardState.value = null
                }
            }
        }
    }
}
