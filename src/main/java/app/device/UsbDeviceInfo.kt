/*
 * Describes a USB device; toString joins its three fields with spaces.
 */
package app.device

/** A USB device plugged into the device, for the start-up log. */
class UsbDeviceInfo(val manufacturer: String, val productName: String, val version: String) {
    override fun toString(): String = "$manufacturer $productName $version"
}
