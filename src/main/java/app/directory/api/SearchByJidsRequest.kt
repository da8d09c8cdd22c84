/*
 * Request body for the JID user search; the set is sent under the key jid_im.
 */
package app.directory.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.directory.SearchByJidsRequest")
data class SearchByJidsRequest(
    @SerialName("jid_im")
    val jid_im: Set<String>
)
