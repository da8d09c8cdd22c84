/*
 * Writes a value into a JSONObject under a key, turning Kotlin arrays into JSON arrays of one-key
 * objects.
 */
package metrics

import org.json.JSONArray
import org.json.JSONObject

internal object JsonUtils {

    fun putValue(jsonObject: JSONObject, key: String, value: Any?) {
        // Each non-null element becomes its own object under the same key, so [1, null, 2] under
        // "x" yields [{"x":1},{"x":2}]. Nested arrays recurse the same way.
        if (value is Array<*>) {
            val array = JSONArray()
            for (item in value) {
                if (item != null) {
                    val itemObject = JSONObject()
                    putValue(itemObject, key, item)
                    array.put(itemObject)
                }
            }
            jsonObject.put(key, array)
        } else {
            jsonObject.put(key, value)
        }
    }

}
