/*
 * Logs in with a user name and password. The credentials are stored in the shared BuildConfig and
 * its auth state before the login API is called. On success with a contact, the account info is
 * saved and the manager is told of the login. With no contact, only the token is kept. An
 * exception in those steps becomes a failure result; otherwise the API result is returned as it
 * came.
 */
package app.manager

import app.network.api.RetrofitBuilder
import app.util.SessionUtils
import config.BuildConfig
import config.Credentials
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import login.LoginResult
import logging.Logger

class ConnectionLoginCoroutine(private val userName: String?, private val password: String?, private val connectionMgr: ConnectionMgr) {

    suspend fun execute(): RainbowResult<LoginResult> {
        Logger.info(TAG, ">login")

        // Set parameters
        BuildConfig.userName = userName
        BuildConfig.password = password

        val authState = BuildConfig.authState
        if (userName == null) {
            authState.credentials = null
        } else {
            authState.credentials = Credentials(userName, password)
        }
        // Any token left from an earlier session is dropped, so the auth state holds only the new
        // credentials.
        authState.token = null

        // Call API
        val result = RetrofitBuilder.bookmarkService.login()

        // Handle response
        if (result.isSuccess) {
            Logger.info(TAG, "login success")

            // A successful result is taken to carry a value.
            val loginResult: LoginResult = result.value!!
            try {
                val token: String = loginResult.token
                val contact = loginResult.contact
                if (contact != null) {
                    Logger.info(TAG, "customization flags = ${SessionUtils.customizationFlagsToString(contact)}")
                    connectionMgr.saveAccountInfo(contact)
                    connectionMgr.onLoginSuccess(token, contact)
                } else {
                    connectionMgr.setToken(token)
                }
            } catch (ioe: Exception) {
                // An exception with no message gives a failure with an empty string.
                return RainbowResult.failure(Failure(ioe.message?: ""))
            }
        }
        
        // A failed API result is passed back without change.
        return result
    }

    companion object {
        private val TAG: String = "ConnectionMgr"
    }
}
