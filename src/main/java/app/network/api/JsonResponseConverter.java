/*
 * Turns a Retrofit response body into an object with one kotlinx serializer, unwrapping a
 * top-level data field when it holds the payload. The body is parsed once into a JsonElement that
 * every decode attempt shares.
 */
package app.network.api;

import java.io.IOException;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import okhttp3.ResponseBody;
import retrofit2.Converter;

public final class JsonResponseConverter implements Converter<ResponseBody, Object> {
    public final Json json;
    public final KSerializer<Object> serializer;

    public JsonResponseConverter(Json jsonCodec, KSerializer<Object> kSerializer) {
        this.json = jsonCodec;
        this.serializer = kSerializer;
    }

    @Override
    public Object convert(ResponseBody it) throws IOException {
        // string() reads the entire body, and an OkHttp body can be consumed only once.
        String string = it.string();
        Json jsonCodec = this.json;
        JsonElement element = jsonCodec.parseToJsonElement(string);

        // an object body is first decoded from its "data" field, then as a whole
        if (element instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) element;

            JsonElement data = jsonObject.get("data");
            if (data != null) {
                Object decoded;
                try {
                    // If data does not fit the serializer, the whole object is tried instead, and
                    // an exception there propagates.
                    decoded = jsonCodec.decodeFromJsonElement(this.serializer, data);
                } catch (Exception e) {
                    decoded = jsonCodec.decodeFromJsonElement(this.serializer, element);
                }
                // A null result, such as "data": null with a nullable serializer, falls through to
                // decoding the whole object.
                if (decoded != null) {

                    return decoded;
                }
            }

            Object result = jsonCodec.decodeFromJsonElement(this.serializer, element);

            return result;
        }
        // Arrays and primitives have no data field and are decoded as they are.
        Object result = jsonCodec.decodeFromJsonElement(this.serializer, element);

        return result;

    }
}
