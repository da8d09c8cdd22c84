/*
 * Serializable user status with an optional emoji and expiry date, encoded through DateSerializer;
 * defaults let absent fields decode as empty values.
 */
package contact

import app.serializers.DateSerializer
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.contact.CustomStatus")
data class CustomStatus(
    val status: String = "",
    val emoji: String? = null,
    @Serializable(with = DateSerializer::class)
    val expirationDate: Date? = null,
)
