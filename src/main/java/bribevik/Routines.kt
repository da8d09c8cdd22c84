/*
 * Wraps a list of Routine values for serialization. The list has no default, so decoding needs the
 * routines key.
 */
package bribevik

import datamodel.Routine
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.Routines")
data class Routines(val routines: List<Routine>) {
	companion object
}
