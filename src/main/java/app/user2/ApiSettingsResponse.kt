/*
 * Serializable response model with an integer ttl, which is -1 when absent, and a list of
 * AdditionalHeader entries.
 */
package app.user2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.user.ApiSettingsResponse")
class ApiSettingsResponse(
    val ttl: Int = -1,
    val additionalHeaders: List<AdditionalHeader> = emptyList(),
)
