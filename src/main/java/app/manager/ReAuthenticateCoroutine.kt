package app.manager

import contact.ErrorFactory
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.coroutineScope

class ReAuthenticateCoroutine(private val connectionMgr: ConnectionMgr) {

    /**
     * Re-runs login with the stored credentials; missing or empty credentials return an error
     * result instead of attempting authentication.
     */
    suspend fun run(): RainbowResult<*> {
        Logger.info("ConnectionMgr", "reAuthenticate")
        val login: String? = BuildConfig.getLogin()
        val password: String? = BuildConfig.getPassword()
        if (login == null || login.length == 0 || password == null || password.length == 0) {
            Logger.warn(
                "ConnectionMgr",
                "Try to re-authenticate but login and / or password is / are null or empty."
            )
            return ErrorFactory.create(
                "Try to re-authenticate but login and / or password is / are null or empty.",
                0,
                null,
                30,
                RainbowResult.Companion
            )
        }
        // The old token is cleared before authenticating again, so the new login does not reuse
        // it.
        BuildConfig.getSession().setToken(null)
        return coroutineScope(AuthenticateCoroutine(login, password, connectionMgr))
    }
}
