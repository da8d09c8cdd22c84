package app.serializers

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonTransformingSerializer

object StringListSerializer : JsonTransformingSerializer<List<String>>(ListSerializer(String.serializer())) {
    // If response is not an Array, change it to Array with the response as its single element.
    override fun transformDeserialize(element: JsonElement): JsonElement {
        // A lone string such as "a" decodes as ["a"].
        return if (element !is JsonArray) JsonArray(listOf(element)) else element
    }
}
