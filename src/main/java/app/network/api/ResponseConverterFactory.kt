/*
 * Supplies Retrofit body converters backed by kotlinx.serialization, pairing the shared Json
 * instance with a serializer looked up for the reflective type.
 */
package app.network.api

import java.lang.reflect.Type
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Decodes every response body with the shared RetrofitBuilder.json, whatever the declared
 * type.
 */
class ResponseConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        val json = RetrofitBuilder.json
        @Suppress("UNCHECKED_CAST")
        val deserializer = json.serializersModule.serializer(type) as KSerializer<Any>
        return JsonResponseConverter(
            json,
            deserializer
        )
    }
}
