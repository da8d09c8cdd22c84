/*
 * Callback that RainbowCall invokes with the Failure when a decoded error body carries code 401;
 * as a fun interface it accepts a lambda.
 */
package app.network.api

import infra.rest.listeners.Failure

fun interface UnauthorizedListener {
    fun onUnauthorized(failure: Failure)
}
