/*
 * Wraps a Retrofit Call<S> so callers receive a successful Retrofit Response holding a
 * RainbowResult, with HTTP errors and thrown IOExceptions folded into Failure values. Both execute
 * and enqueue pass received responses through toResult and thrown errors through toFailure.
 * Non-2xx bodies are decoded into GenericApiError, and a 401 code also notifies the
 * UnauthorizedListener before the failure is returned. Cancel, timeout and state queries go
 * straight to the wrapped call.
 */
package app.network.api

import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Request
import okhttp3.ResponseBody
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response

class RainbowCall<S>(
        private val delegate: Call<S>,
        private val converter: Converter<ResponseBody, GenericApiError>,
        private val unauthorizedListener: UnauthorizedListener,
        private val responseType: Type) : Call<RainbowResult<S>> {

    /**
     * Clones the wrapped call and reuses the converter, listener and type, since a Retrofit call
     * runs only once.
     */
    override fun clone(): RainbowCall<S> {
        return RainbowCall(delegate.clone(), converter, unauthorizedListener, responseType)
    }

    override fun request(): Request {
        return delegate.request()
    }

    override fun cancel() {
        delegate.cancel()
    }

    override fun isExecuted(): Boolean = delegate.isExecuted

    override fun isCanceled(): Boolean = delegate.isCanceled

    override fun timeout(): Timeout = delegate.timeout()

    /**
     * Only IOException is caught here; other exceptions from the wrapped call reach the caller.
     */
    override fun execute(): Response<RainbowResult<S>> =
        try {
            Response.success(toResult(delegate.execute()))
        } catch (t: IOException) {
            Response.success(toFailure(t))
        }

    override fun enqueue(callback: Callback<RainbowResult<S>>) {
        delegate.enqueue(object : Callback<S> {
            override fun onResponse(call: Call<S>, response: Response<S>) {
                // The wrapper, not the inner call, is reported as the call, and the callback's
                // onFailure is never invoked.
                callback.onResponse(this@RainbowCall, Response.success(toResult(response)))
            }

            override fun onFailure(call: Call<S>, t: Throwable) {
                callback.onResponse(this@RainbowCall, Response.success(toFailure(t)))
            }
        })
    }

    /**
     * NoConnectivityException is tested before IOException because it is a subclass and would
     * otherwise get the generic message.
     */
    private fun toFailure(t: Throwable): RainbowResult<S> = when(t) {
        is NoConnectivityException -> RainbowResult.Companion.failure(Failure("NoConnectivityException : ${t.message}", -1))
        is IOException -> RainbowResult.Companion.failure(Failure("IOException : ${t.message}"))
        else -> RainbowResult.Companion.failure(Failure("Unknown error : ${t.message}"))
    }

    @Suppress("UNCHECKED_CAST")
    private fun toResult(response: Response<S>): RainbowResult<S> {
        val body = response.body()
        // A 2xx with no body succeeds with Unit where S can take it; otherwise it becomes a
        // "Response body is null" failure.
        val r: RainbowResult<S> = if (response.isSuccessful) {
            if (body != null) {
                RainbowResult.Companion.success(body)
            } else if ((responseType as? Class<*>)?.isInstance(Unit) == true) {
                RainbowResult.Companion.success(Unit as S)
            } else {
                RainbowResult.Companion.failure(Failure("Response body is null"))
            }
        } else {
            val buffer = response.errorBody()
            if (buffer == null) {
                RainbowResult.Companion.failure(Failure("error is null"))
            } else {
                val size = buffer.contentLength()
                // A length of -1 means unknown and still goes on to decoding; only an explicit
                // zero counts as empty.
                if (size == 0L) {
                    RainbowResult.Companion.failure(Failure("error is empty"))
                } else {
                    val contentType = buffer.contentType()
                    // A missing content type is assumed to be JSON; any declared type other than
                    // application/json is rejected without decoding.
                    if (contentType != null && (contentType.type != "application" || contentType.subtype != "json")) {
                        RainbowResult.Companion.failure(Failure("Error content type ${buffer.contentType()} not handled"))
                    } else {
                        try {
                            // A null result throws here and, like any decoding error, becomes a
                            // failure carrying the exception message or "Unknown error".
                            val apiError = converter.convert(buffer)!!
                            if (apiError.errorCode == 401) {
                                unauthorizedListener.onUnauthorized(Failure(apiError.errorMsg,apiError.errorCode, apiError.errorDetailsCode,apiError.errorDetailsData,apiError.maxSize))
                            }
                            RainbowResult.Companion.failure(Failure(apiError.errorMsg,apiError.errorCode, apiError.errorDetailsCode,apiError.errorDetailsData,apiError.maxSize))
                        } catch (e: Exception) {
                            RainbowResult.Companion.failure(Failure(e.message ?: "Unknown error"))
                        }

                    }
                }
            }
        }
        return r
    }
}
