package datamodel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is fixed independently of the Kotlin package, so moving or renaming this class
 * does not change the encoded type name.
 */
@Serializable
@SerialName("com.torvitec.sdkdatamodel.DeviceMode")
/**
 * Model class representing the mode settings of a device.
 *
 * @property manage Indicates whether the device's mode can be managed. Set to `false` by default.
 * @property mode Specifies the current mode of the device. Default is "computer".
 */
data class DeviceMode(

    var manage: Boolean = false,
    var mode: String = "computer"
)
{
    /**
     * Companion object for the `DeviceMode` class.
     */
    companion object
}
