/*
 * All three functions end in create, which wraps a Failure in RainbowResult.failure. failure and
 * createFailure are the same call under two names, and neither carries an errorList.
 */
package contact

import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import kotlinx.serialization.json.JsonObject

/**
 * Builds the failed [RainbowResult] of a call that stops before or after the server: the message,
 * the error code (also the details code) and, for a call made of several requests, the failures of
 * each as [errorList].
 */
object ErrorFactory {
    @JvmStatic
    fun <T> create(message: String, code: Int = 0, errorList: List<JsonObject>? = null): RainbowResult<T> =
        RainbowResult.failure(Failure(message, code, code, errorList))

    @JvmStatic
    fun <T> failure(message: String, code: Int = 0): RainbowResult<T> = create(message, code)

    @JvmStatic
    fun <T> createFailure(reason: String, code: Int = 0): RainbowResult<T> = create(reason, code)
}
