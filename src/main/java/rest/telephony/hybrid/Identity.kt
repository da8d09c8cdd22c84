/*
 * Serializable name details; pbxDisplayName sits in the class body, so it is mutable and starts as
 * null.
 */
package rest.telephony.hybrid

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.telephony.hybrid.Identity")
data class Identity (
    val firstName: String?,
    val lastName: String?,
    val displayName: String?,
) {
    // Serialized, but not part of equals/hashCode/toString
    var pbxDisplayName: String? = null
}
