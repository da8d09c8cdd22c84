/*
 * Decodes a list of strings from either an array holding only strings, which passes unchanged, or
 * an object, whose keys become the list in order, so {"a":1,"b":2} gives ["a","b"].
 */
package app.serializers

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.jsonObject

object StringListFlattenSerializer : JsonTransformingSerializer<List<String>>(ListSerializer(String.serializer())) {
    override fun transformDeserialize(element: JsonElement): JsonElement {
        if (element is JsonArray && element.all { it is JsonPrimitive && it.isString }) {
            return element
        }
        // Any other element, such as a bare string or an array holding a number, throws here
        // because it is not an object.
        val keys = element.jsonObject.keys
        return JsonArray(keys.map { JsonPrimitive(it) })
    }
}
