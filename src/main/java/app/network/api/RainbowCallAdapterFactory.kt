/*
 * Lets Retrofit service methods return Call<RainbowResult<Foo>>. It unwraps both type levels,
 * reads an optional Timeout annotation and builds a RainbowCallAdapter with a converter for
 * GenericApiError error bodies.
 */
package app.network.api

import com.torvitec.infra.rest.retrofit.Timeout
import infra.rest.listeners.RainbowResult
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class RainbowCallAdapterFactory(private val unauthorizedListener: UnauthorizedListener) : CallAdapter.Factory() {
    override fun get(
            returnType: Type,
            annotations: Array<Annotation>,
            retrofit: Retrofit
    ): CallAdapter<*, *>? {

        // Returning null leaves other return types to later factories.
        if (Call::class.java != getRawType(returnType)) {
            return null
        }

        if (returnType !is ParameterizedType) {
            throw IllegalStateException("return type must be parameterized as Call<RainbowResult<<Foo>> or Call<RainbowResult<out Foo>>")
        }


        val timeout = annotations.find{
            it is Timeout
        } as? Timeout


        // Example: for Call<RainbowResult<out User>> the envelope is RainbowResult<User> and the
        // response type is User, since getParameterUpperBound strips the wildcard.
        val envelopType = getParameterUpperBound(0, returnType)
        if (getRawType(envelopType) != RainbowResult::class.java) {
            return null
        }

        if (envelopType !is ParameterizedType) {
            throw IllegalStateException("Response must be parameterized as RainbowResult<Foo> or RainbowResult<out Foo>")
        }
        val responseType = getParameterUpperBound(0, envelopType)

        // The error converter comes from the Retrofit instance, so it is whichever registered
        // converter factory handles GenericApiError.
        val bodyConverter = retrofit.responseBodyConverter<GenericApiError>(GenericApiError::class.java, annotations)

        return RainbowCallAdapter<Any?>(responseType, bodyConverter, unauthorizedListener, timeout)
    }
}
