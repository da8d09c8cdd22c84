/*
 * Serializable model of one call group member: memberId is also read from a JSON "userId" key, and
 * the resolved contact is transient, so it is never serialized.
 */
package cyvolia

import contact.Contact
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonNames

@Serializable
data class CallGroupMember(
        @JsonNames("userId") val memberId: String,
        @JvmField
        var status: String = "idle",
        @JvmField
        var roles: List<String> = emptyList(),
        val connected: String = "",
        var inOutPermission: String = "",
        var isDelegationEnabled: Boolean = false) {

    @Transient
    var contact: Contact? = null

    @JvmField
    var supervisionStatus: String? = null
    @JvmField
    var supervised: Boolean = false

    /**
     * The no-arg constructor leaves memberId empty and every other field at its default.
     */
    constructor() : this("")
}
