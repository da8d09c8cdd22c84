/*
 * Lets a string field accept any JSON element: a primitive is decoded as it is, and an object or
 * array such as {"a":1} is decoded as its own JSON text.
 */
package app.serializers

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer

object StringElementSerializer : JsonTransformingSerializer<String>(String.serializer()) {
    // Non-primitive elements are turned into their JSON text.
    override fun transformDeserialize(element: JsonElement): JsonElement {
        if (element is JsonPrimitive) return element
        return JsonPrimitive(element.toString())
    }
}
