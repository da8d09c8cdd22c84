/*
 * Holds serializable settings. When the key is absent on decoding, emulatedRingBackTone is true.
 */
package bribevik

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.Settings")
data class Settings(val emulatedRingBackTone: Boolean = true) {
	companion object
}
