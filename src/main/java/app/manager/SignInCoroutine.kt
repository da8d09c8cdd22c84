package app.manager

import infrastructure.Infrastructure
import contact.ErrorFactory
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import java.net.URI

/**
 * Only one sign-in runs at a time: a second call while reconnectJob is set waits for and returns
 * the same result.
 */
suspend fun ConnectionMgr.signInCoroutine(signInParams: SignInParams): RainbowResult<*> = coroutineScope {
    val host = signInParams.host
    val pCallControl = applicationData
    if (reconnectJob != null) {
        Logger.info("ConnectionMgr", "Already signing in")
        return@coroutineScope reconnectJob!!.await()
    }

    val login = signInParams.login
    val lastHost: String? = pCallControl.host

    // Switching to a different non-empty host wipes stored data and caches before the new host is
    // recorded.
    if (host != null && host.isNotEmpty() && lastHost != host) {
        pCallControl.clear()
        resetCacheAndDatabase()
        pCallControl.host = host
        pCallControl.server = host
    }

    // Offline sign-in fails immediately with code -1, without touching credentials.
    if (!networkMonitor.isOnline) {
        Thread(ServiceStarter()).start()
        return@coroutineScope ErrorFactory.failure("No network connection. Unable to login.", -1)
    }

    // A different login also clears stored data, so one account's cache never carries over to
    // another.
    if (login != pCallControl.login) {
        pCallControl.clear()
        resetCacheAndDatabase()
    }
    val password = signInParams.password
    // The old token is dropped so signInTask authenticates with the new credentials.
    pCallControl.token = null
    pCallControl.login = login
    pCallControl.password = password

    // With no host given, it is taken from the configured server URL.
    if (pCallControl.host == null) {
        val uri = URI.create(pCallControl.serverUrl)
        pCallControl.host = uri.host
    }

    reconnectJob = async { signInTask(Infrastructure.getInstance(), signInParams) }

    try {
        reconnectJob?.invokeOnCompletion {
            reconnectJob = null
        }
        reconnectJob?.await() ?: RainbowResult.failure(
            Failure("Something went wrong with authentication job.")
        ) as RainbowResult<*>
    } finally {
        // Whether the await completes or fails, the job is cancelled and cleared so later calls
        // can start a fresh sign-in.
        reconnectJob?.cancel()
        reconnectJob = null
    }
}
