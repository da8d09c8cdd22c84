package infra.rest.listeners

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import oe.b0_2

/**
 * detailsCode defaults to code, so a failure built with only a code reports that code in both
 * fields.
 */
@Serializable
@SerialName("com.torvitec.infra.rest.listeners.Failure")
data class Failure(
    val message: String,
    val code: Int = 0,
    var detailsCode: Int = code,
    val detailsData: List<b0_2>? = null,
    val maxSize: Int = 0
)
