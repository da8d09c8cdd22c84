/*
 * Serializable group entry; id is required, while name and comment default to empty when absent.
 */
package app.rest.groups

import kotlinx.serialization.Serializable

@Serializable
data class GroupResponse(
    val id: String,
    val name: String = "",
    val comment: String = ""
)
