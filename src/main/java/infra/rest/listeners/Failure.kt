/*
 * Serializable description of a failed call; detailsCode defaults to code, so Failure("x", 404)
 * carries 404 in both.
 */
package infra.rest.listeners

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
@SerialName("com.torvitec.infra.rest.listeners.Failure")
data class Failure(
    val message: String,
    val code: Int = 0,
    var detailsCode: Int = code,
    val detailsData: List<JsonObject>? = null,
    val maxSize: Int = 0
)
