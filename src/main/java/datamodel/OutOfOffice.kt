package datamodel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Unlike the other routine settings, manage defaults to true here, so an omitted field still
 * leaves out-of-office manageable.
 */
@Serializable
@SerialName("com.torvitec.sdkdatamodel.OutOfOffice")
/**
 * Model class representing the "Out of Office" configuration for a routine.
 *
 * @property manage Indicates whether the "Out of Office" functionality can be managed. Defaults to `true`.
 * @property active Specifies whether the "Out of Office" mode is currently active. Defaults to `false`.
 * @property message The message to be sent as an automated response. Defaults to an empty string.
 */
data class OutOfOffice(
    var manage: Boolean = true,
    var active: Boolean = false,
    var message: String = ""
)
{
    /**
     * Companion object for the [OutOfOffice] class.
     */
    companion object
}
