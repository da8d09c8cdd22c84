/*
 * Checks through AudioManager whether a wired or USB headset output is present, and whether
 * Bluetooth SCO is on.
 */
package app.util

import android.media.AudioDeviceInfo
import android.media.AudioManager

/**
 * Which audio devices a call can use besides the loudspeaker.
 */
object AudioDeviceUtils {

    @JvmStatic
    fun hasWiredHeadset(audioManager: AudioManager): Boolean =
        audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any {
            // USB headsets count as wired here; this check never reports Bluetooth devices, which
            // only the SCO check covers.
            it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET || it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                it.type == AudioDeviceInfo.TYPE_USB_HEADSET
        }

    @JvmStatic
    fun isBluetoothScoOn(audioManager: AudioManager): Boolean = audioManager.isBluetoothScoOn
}
