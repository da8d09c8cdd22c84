/*
 * Routes unauthorized failures by their details code. One code starts a re-authentication
 * coroutine on the infrastructure services scope. Another broadcasts an app-internal login-needed
 * intent and then informs the listener. Every other code goes straight to the wrapped listener.
 */
package app.manager

import android.content.Intent
import app.network.api.UnauthorizedListener
import infra.rest.listeners.Failure
import infrastructure.Infrastructure
import kotlinx.coroutines.launch

/**
 * Listener for authentication errors reported for the connection.
 */
class AuthErrorListener(val listener: (Failure) -> Unit, val manager: ConnectionMgr) : UnauthorizedListener {
    override fun onUnauthorized(failure: Failure) {
        when {
            failure.detailsCode == 401202 -> {
                Infrastructure.InstanceHolder.getInstance().services.launch {
                    // This runs asynchronously, so onUnauthorized returns before re-authentication
                    // finishes. The listener hears of this failure later, if at all.
                    val result = ReAuthenticateCoroutine(manager).run()
                    // The original error is passed on only when the follow-up call fails
                    if (result.error != null) {
                        listener(failure)
                    }
                }
            }
            failure.detailsCode == 401230 -> {
                val intent = Intent("act_rainbow_external_storage_login_needed")
                Infrastructure.broadcastToSelf(intent)
                listener(failure)
            }
            else -> listener(failure)
        }
    }
}
