package app.manager

import app.sdp.SdpCleaner
import logging.Logger
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.coroutineScope

class SignInAction(
        private val login: String,
        private val host: String,
        private val password: String,
        private val manager: ConnectionMgr,
    ) {
        suspend operator fun invoke(): RainbowResult {
            // The login goes through SdpCleaner before logging; the password is never logged.
            Logger.debug("ConnectionMgr", ">sign in with login '${SdpCleaner.clean(login)}' (host: $host)")
            // The value 241 is passed as given with the login, password and host.
            val params = ConnectionMgr.SignInParams(
                login, 241,
                password, host)
            return coroutineScope(SignInCoroutine(manager, params))
        }
    }
