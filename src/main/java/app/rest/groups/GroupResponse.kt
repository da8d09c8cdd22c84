package app.rest.groups

import je.Serializable

/**
 * Name and comment default to empty when absent in the payload.
 */
@Serializable
internal data class GroupResponse(
    val id: String,
    val name: String = "",
    val comment: String = ""
)
