/*
 * Logs the user out. With no access token it returns success at once. Otherwise, when a redirect
 * URL is set, it opens either that URL or, for a SAML logout URL, the URL given back by a SAML
 * logout call. It then returns the result of the REST logout call.
 */
package app.manager

import app.network.api.RetrofitBuilder
import auth.AuthRepository
import logging.Logger
import infra.rest.listeners.RainbowResult

class ConnectionLogoutCoroutine(private val connectionMgr: ConnectionMgr) {

    suspend fun run(): RainbowResult<Unit> {
        val applicationData = connectionMgr.applicationData
        Logger.info("ConnectionMgr", ">logout")
        val token = connectionMgr.accessToken
        // A null or empty token means nothing to log out, so no URL is opened and no REST call is
        // made.
        if (token == null || token.isEmpty()) return RainbowResult.success(Unit)
        val redirectUrl = applicationData.redirectUrl
        if (redirectUrl != null && !redirectUrl.isEmpty()) {
            val url = applicationData.redirectUrl
            // The SAML path is picked by this path segment; any other redirect URL is opened as it
            // is.
            if (url == null || !url.contains("/api/rainbow/authentication/v1.0/saml/logout")) {
                Logger.info("ConnectionMgr", "OIDC logout redirectUrl: " + applicationData.redirectUrl)
                applicationData.openUrl(applicationData.redirectUrl)
            } else {
                Logger.info("ConnectionMgr", ">logout SAML")
                val samlResult = RetrofitBuilder.bookmarkService.samlLogout()
                // If the SAML call fails, no URL is opened, but the REST logout below still runs.
                if (samlResult.isSuccess) {
                    val authResult = samlResult.value as AuthRepository.AuthResult
                    Logger.info("ConnectionMgr", "SAML logout redirectUrl: " + authResult.redirectUrl)
                    applicationData.openUrl(authResult.redirectUrl)
                }
            }
        }
        var result: RainbowResult<Unit> =
            RetrofitBuilder.bookmarkService.logout()
        return result
    }
}
