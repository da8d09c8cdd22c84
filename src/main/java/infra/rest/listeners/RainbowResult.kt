/*
 * Holds an outcome as either a value or a Failure, with factories for each case and chainable
 * callbacks that run only for the matching case.
 */
package infra.rest.listeners

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.listeners.RainbowResult")
class RainbowResult<T>(
    val value: T?,
    val error: Failure?
) {
    companion object {
        fun <T> failure(failure: Failure) = RainbowResult<T>(null, failure)

        fun <T> success(data: T) = RainbowResult(data, null)
    }

    val isSuccess: Boolean
        get() = error == null

    fun getOrNull(): T? = value

    /** Runs [block] on the value of a success. */
    @Suppress("UNCHECKED_CAST")
    inline fun onSuccess(block: (T) -> Unit): RainbowResult<T> {
        // Success means only that error is null, so a null value still reaches block through the
        // unchecked cast.
        if (isSuccess) block(value as T)
        return this
    }

    /** Runs [block] on the error of a failure. */
    inline fun onFailure(block: (Failure) -> Unit): RainbowResult<T> {
        error?.let(block)
        return this
    }
}
