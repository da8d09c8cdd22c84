/*
 * Logs in again with an existing token and the user name held in the manager's applicationData.
 * The credentials are set without a password, and the token goes into the shared auth state before
 * the token login API is called. On success, the returned contact is saved, the manager is told of
 * the login and the contact is wrapped in a LoginResult. Exceptions and API errors both become
 * failure results.
 */
package app.manager

import app.network.api.RetrofitBuilder
import config.BuildConfig
import config.Credentials
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import contact.Contact
import login.LoginResult
import logging.Logger

class ConnectionLoginWithTokenCoroutine(
    private val connectionMgr: ConnectionMgr,
    private val token: String?
) {
    suspend fun execute(): RainbowResult<LoginResult> {
        val callControl = connectionMgr.applicationData
        Logger.info(TAG, ">loginWithToken")

        // Set params
        val userName = callControl.userName
        BuildConfig.userName = userName
        // The password is cleared so that none from an earlier password login stays in the shared
        // config.
        BuildConfig.password = null

        val authState = BuildConfig.authState
        if (userName == null) {
            authState.credentials = null
        } else {
            authState.credentials = Credentials(userName, null)
        }
        authState.token = token

        // Call API
        val result = RetrofitBuilder.bookmarkService.loginWithToken()

        // Handle result
        return if (result.isSuccess) {
            val contact: Contact = result.value!!
            try {
                connectionMgr.saveAccountInfo(contact)
                // A null token is handed on as an empty string.
                connectionMgr.onLoginSuccess(token ?: "", contact)
                RainbowResult.success(LoginResult(contact))
            } catch (ioe: Exception) {
                RainbowResult.failure(Failure(ioe.message?: ""))
            }
        } else {
            // A failed result is taken to carry an error.
            RainbowResult.failure(result.error!!)
        }
    }

    companion object {
        private val TAG: String = "ConnectionMgr"
    }
}
