/*
 * Asks the bookmark service to renew the session token and stores it on success. If renewal fails,
 * it may fall back to reAuthenticate when a build-time password is set.
 */
package app.manager

import contact.ContactException
import app.network.api.RetrofitBuilder
import config.BuildConfig
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import login.LoginResult
import logging.Logger

suspend fun ConnectionMgr.renewToken(): RainbowResult<LoginResult> {
    Logger.info("ConnectionMgr", ">renewToken")
    val resp = RetrofitBuilder.bookmarkService.renewToken()
    return if (resp.isSuccess) {
        // A success result is expected to carry a value here. setToken runs only when the contact
        // is not blocked, and any exception becomes a failure result carrying its message.
        val loginResult = resp.value!!
        try {
            // A blocked contact gets a failure result instead of a new token
            if (loginResult.contact?.isBlocked == true) {
                throw ContactException("contact is blocked")
            }
            setToken(loginResult.token)
            resp
        } catch (e: Exception) {
            RainbowResult.failure(Failure(e.message ?: ""))
        }

    } else {
        val failure = resp.error
        if (failure != null) {
            Logger.warning("ConnectionMgr", "The token cannot be renewed: " + failure.message)
            Logger.info("ConnectionMgr", "Try to re authenticate with login and password...")
            val password = BuildConfig.password
            // Without a password, the failed response from the service is returned unchanged.
            if (password.isNullOrEmpty()) {
                Logger.warning("ConnectionMgr", "The password is null. The connection was done with token - nothing to do.")
            } else {
                Logger.info("ConnectionMgr", "The password is not null - re authenticate with login / password.")
                // The reAuthenticate result is cast to the LoginResult type without a type check.
                @Suppress("UNCHECKED_CAST")
                return reAuthenticate() as RainbowResult<LoginResult>
            }
        }
        resp
    }
}
