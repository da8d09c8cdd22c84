package app.network.api

import java.lang.reflect.Type
import kotlinx.serialization.serializer
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Decodes every response body with the shared RetrofitBuilder.jsonParser, whatever the declared
 * type.
 */
class ResponseConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        val json = RetrofitBuilder.jsonParser
        // The serializer is looked up from the module by reflective type, so each response type
        // needs a serializer reachable from that module.
        val deserializer = json.serializersModule.serializer(type)
        return JsonResponseConverter(
            json,
            deserializer
        )
    }
}
