/*
 * Reads a list of JSON objects and accepts a lone element too, wrapping it as a one-element array
 * before decoding, so {"a":1} decodes like [{"a":1}]; writing is unchanged.
 */
package app.serializers

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonTransformingSerializer

object JsonListSerializer : JsonTransformingSerializer<List<JsonObject>>(ListSerializer(JsonObject.serializer())) {
    override fun transformDeserialize(element: JsonElement): JsonElement {
        return if (element !is JsonArray) JsonArray(listOf(element)) else element
    }
}
