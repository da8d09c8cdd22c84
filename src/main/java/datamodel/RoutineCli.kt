/*
 * Serializable mutable record; its @SerialName fixes the serialized type name.
 */
package datamodel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.sdkdatamodel.RoutineCli")
data class RoutineCli(
    var manage: Boolean,
    var policy: String,
    var phoneNumberId: String? = null,
    var anonymous: Boolean = false
) {
    /**
     * No-argument form: manage off, policy "company_policy", no phone number id, not anonymous.
     */
    constructor() : this(false, "company_policy", null, false)
}
