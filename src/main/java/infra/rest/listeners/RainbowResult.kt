package infra.rest.listeners

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.listeners.RainbowResult")
class RainbowResult<T>(
    val value: T?,
    val error: Failure?
) {
    /**
     * Exactly one of value and error is set by these factories; isSuccess tests only error.
     */
    companion object {
        fun <T> failure(failure: Failure) = RainbowResult<T>(null, failure)

        fun <T> success(data: T) = RainbowResult(data, null)
    }

    /**
     * A success holding a null value still counts as success.
     */
    val isSuccess: Boolean
        get() = error == null
}
