package app.phone

import app.network.api.RetrofitBuilder
import datamodel.RoutineInfo
import bribevik.TransferRequest

/**
 * Transfers through the group service with a request body when bribevik is enabled, otherwise
 * through the profile service.
 */
suspend fun PhoneStateMachine.transferCoroutine(
    from: RoutineInfo,
    to: RoutineInfo,
) {
    if (userMgr.user.isBribeVikUser) {
        RetrofitBuilder.groupService.transferCall(from.iconUrl, TransferRequest(to.iconUrl))
    } else {
        RetrofitBuilder.profileService.transferCall(from.iconUrl, to.iconUrl)
    }
}
