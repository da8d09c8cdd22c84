/*
 * Serializable call record with an optional state and a duration that defaults to zero.
 */
package app.conversation

import kotlinx.serialization.Serializable

@Serializable
data class Call(
    val state:String? = null,
    val duration: Long = 0
) {
    companion object
}
