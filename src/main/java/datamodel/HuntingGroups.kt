package datamodel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With both flags false by default, a payload that omits either field decodes to a configuration
 * with no group changes.
 */
@Serializable
@SerialName("com.torvitec.sdkdatamodel.HuntingGroups")
/**
 * Model class representing the hunting groups configuration for a routine.
 *
 * @property manage Indicates whether hunting group management is enabled. Defaults to `false`.
 * @property withdrawAll Indicates whether to withdraw from all hunting groups. Defaults to `false`.
 */
data class HuntingGroups(
    val manage: Boolean = false,
    val withdrawAll: Boolean = false,
)
{
    /**
     * Companion object for the `HuntingGroups` class.
     */
    companion object
}
