/*
 * Request body for the user search by internal ID; a Set sends each ID once.
 */
package app.directory.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.directory.SearchByIdsRequest")
data class SearchByIdsRequest(
    @SerialName("id")
    val id: Set<String>
)
