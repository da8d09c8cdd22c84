package app.routing

import app.network.api.RetrofitBuilder

/**
 * Utility class to retrieve the forward overflow status
 */
internal class OverflowForwardStatusRetrieval() {

    suspend fun run() {
        // The result is discarded, so this only triggers the request.
        RetrofitBuilder.profileService.getForwardOverflow()
    }
}
