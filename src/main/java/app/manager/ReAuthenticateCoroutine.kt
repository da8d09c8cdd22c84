/*
 * Logs in again with the user name and password from BuildConfig. If either is null or empty, it
 * returns a failure without touching the auth state. Otherwise it clears the stored token and
 * returns the result of a fresh login.
 */
package app.manager

import config.BuildConfig
import contact.ErrorFactory
import infra.rest.listeners.RainbowResult
import logging.Logger

class ReAuthenticateCoroutine(private val connectionMgr: ConnectionMgr) {

    suspend fun run(): RainbowResult<*> {
        Logger.info("ConnectionMgr", "reAuthenticate")
        val login: String? = BuildConfig.userName
        val password: String? = BuildConfig.password
        if (login == null || login.length == 0 || password == null || password.length == 0) {
            Logger.warn(
                "ConnectionMgr",
                "Try to re-authenticate but login and / or password is / are null or empty."
            )
            return ErrorFactory.failure<Unit>("Try to re-authenticate but login and / or password is / are null or empty.")
        }
        BuildConfig.authState.token = null
        return ConnectionLoginCoroutine(login, password, connectionMgr).execute()
    }
}
