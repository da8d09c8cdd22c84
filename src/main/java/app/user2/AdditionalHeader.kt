/*
 * Serializable model holding a list of Match entries and a list of Header entries, each decoding
 * to an empty list when absent.
 */
package app.user2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.user.AdditionalHeader")
class AdditionalHeader(
    val match: List<Match> = emptyList(),
    val headers: List<Header> = emptyList()
)
