/*
 * A serializable greeting record in which every field has a default, so keys missing from the
 * input take those defaults.
 */
package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.UserGreeting")
data class UserGreeting (
    val greetingId : String = "",
    val fileId : String = "",
    val isDefault : Boolean = true
)
