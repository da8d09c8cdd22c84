/*
 * Loads the user's capabilities and stores them in userContact only on success.
 */
package app.files

import app.network.api.RetrofitBuilder

suspend fun FileServerMgr.userCapabilities() {
    val result = RetrofitBuilder.settingsService.getCapabilities()
    if (result.isSuccess) {
        userContact = result.value
    }
}
