/*
 * Runs sign-in for ConnectionMgr and uses reconnectJob to mark that a sign-in is in progress. A
 * change of host or login wipes the stored application data and the cache before the new
 * credentials are saved. The login itself runs in an async child, signInTask, which logs in with a
 * token or a password and then finishes authentication. The job field is cleared whenever that
 * child ends.
 */
package app.manager

import infrastructure.AuthenticationDoneContinuation
import infrastructure.Infrastructure
import contact.ErrorFactory
import logging.Logger
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import java.net.URI

suspend fun ConnectionMgr.signInCoroutine(signInParams: ConnectionMgr.SignInParams): RainbowResult<*> = coroutineScope {
    val pCallControl = applicationData
    // A server URL set in the settings names the host to sign in to.
    val host = pCallControl.serverUrl?.let { URI.create(it).host } ?: signInParams.host
    if (reconnectJob != null) {
        Logger.info("ConnectionMgr", "Already signing in")
        // A second caller waits for the running job's result instead of starting another sign-in.
        return@coroutineScope reconnectJob!!.await()
    }

    val login = signInParams.login
    val lastHost: String? = pCallControl.host

    // Switching to a different host clears the stored data so nothing from the previous server is
    // kept. A null or empty host leaves the data in place.
    if (host != null && host.isNotEmpty() && lastHost != host) {
        pCallControl.clear()
        resetCacheAndDatabase()
        pCallControl.host = host
        pCallControl.server = host
    }

    if (!networkMonitor.networkAvailable) {
        Thread(ServiceStarter()).start()
        return@coroutineScope ErrorFactory.failure("No network connection. Unable to login.", -1)
    }

    if (login != pCallControl.login) {
        pCallControl.clear()
        resetCacheAndDatabase()
    }
    val password = signInParams.password
    pCallControl.token = null
    pCallControl.login = login
    pCallControl.password = password

    // Fills in the host from the server URL when neither the check above nor the stored data has
    // set it.
    if (pCallControl.host == null) {
        pCallControl.serverUrl?.let { pCallControl.host = URI.create(it).host }
    }

    reconnectJob = async { signInTask(Infrastructure.InstanceHolder.getInstance(), signInParams) }

    try {
        reconnectJob?.invokeOnCompletion {
            reconnectJob = null
        }
        // A sign-in cancelled with its scope leaves the SDK disconnected.
        reconnectJob?.invokeOnCompletion(DisconnectHandler(this, this@signInCoroutine))
        reconnectJob?.await() ?: RainbowResult.failure<Unit>(
            Failure("Something went wrong with authentication job.")
        )
    } finally {
        // This runs even when await throws, so a failed or cancelled sign-in never leaves a stale
        // job that would block the next call.
        reconnectJob?.cancel()
        reconnectJob = null
    }
}

/** Signs in to the REST server (with the session token when one is given), then starts the session. */
private suspend fun ConnectionMgr.signInTask(infrastructure: Infrastructure, signInParams: ConnectionMgr.SignInParams): RainbowResult<*> {
    val token = signInParams.token
    val result = if (token != null) {
        ConnectionLoginWithTokenCoroutine(this, token).execute()
    } else {
        ConnectionLoginCoroutine(signInParams.login, signInParams.password, this).execute()
    }
    return AuthenticationDoneContinuation(infrastructure, result).run()
}
