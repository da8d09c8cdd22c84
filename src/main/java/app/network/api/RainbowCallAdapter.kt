/*
 * Adapts a Retrofit Call<S> into a RainbowCall, first applying the optional Timeout annotation's
 * value and unit to the call.
 */
package app.network.api

import com.torvitec.infra.rest.retrofit.Timeout
import infra.rest.listeners.RainbowResult
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Converter

class RainbowCallAdapter<S>(
        private val responseType: Type,
        private val bodyConverter: Converter<ResponseBody, GenericApiError>,
        private val unauthorizedListener: UnauthorizedListener,
        private val timeout: Timeout?

) : CallAdapter<S, Call<RainbowResult<S>>> {

    /**
     * Reports the inner type S rather than RainbowResult, so Retrofit picks a body converter for
     * the payload itself.
     */
    override fun responseType() = responseType

    override fun adapt(call: Call<S>): Call<RainbowResult<S>> {
        timeout?.run {
            call.timeout().timeout(value, unit)
        }
        return RainbowCall(call, bodyConverter, unauthorizedListener, responseType)
    }
}
