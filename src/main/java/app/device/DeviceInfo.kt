package app.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Device information.
 */
@Serializable
@SerialName("com.torvitec.infra.rest.tvdevices.DeviceInfo")
data class DeviceInfo(
    @SerialName("boxModel") val modelNumber: String = "",
    @SerialName("osVersion") val androidVersion: String = "",
    @SerialName("softwareVersion") val rainbowVersion: String = "",
    @Transient val rainbowVersionCode: String = "",
    @Transient val board: String = "",
    @Transient val brand: String = "",
    @Transient val display: String = "",
    @Transient val fingerPrint: String = "",
    @Transient val id: String = "",
    @Transient val tags: String = "",
    @Transient val type: String = "",
    @Transient val apiLevel: String = "",
    @Transient val codeName: String = "",
    val usbDevices: List<String> = arrayListOf()
)
