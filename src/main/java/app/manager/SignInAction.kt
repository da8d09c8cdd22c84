/*
 * Logs a sign-in attempt and delegates to the connection manager's signInCoroutine with the login,
 * password and host. The logged line shows the login after SdpCleaner.clean, plus the host, but
 * not the password.
 */
package app.manager

import privacy.SdpCleaner
import logging.Logger
import infra.rest.listeners.RainbowResult

class SignInAction(
        private val login: String,
        private val host: String,
        private val password: String,
        private val manager: ConnectionMgr,
    ) {
        suspend operator fun invoke(): RainbowResult<*> {
            Logger.debug("ConnectionMgr", ">sign in with login '${SdpCleaner.clean(login)}' (host: $host)")
            val params = ConnectionMgr.SignInParams(login = login, password = password, host = host)
            return manager.signInCoroutine(params)
        }
    }
