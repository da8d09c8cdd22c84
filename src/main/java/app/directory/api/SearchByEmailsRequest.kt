/*
 * Request body for the login-email user search, sent as an object with a loginEmail list.
 */
package app.directory.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.directory.SearchByEmailsRequest")
data class SearchByEmailsRequest(
    @SerialName("loginEmail")
    val loginEmail: List<String>
)
