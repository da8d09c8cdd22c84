/*
 * One telephony key decoded from JSON: the "id" field fills galnoLioId, locked, type, name and
 * number are required, and absent fields take their defaults.
 */
package app.galnolio

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class GalnoLio(
    @SerialName("id") val galnoLioId: String,
    val position: Int? = null,
    val origin: String = "shared",
    val locked: Boolean,
    val type: String,
    val featureCodeSubType: String? = null,
    val name: String,
    val number: String,
    val supervisedUserId: String? = null,
    val active: Boolean = false
)
