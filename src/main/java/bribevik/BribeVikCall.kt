/*
 * Holds one call as a mutable serializable record. Every property has a default, so decoding
 * accepts missing keys, and legs and endpoints start as empty lists. The group property is encoded
 * and decoded by Group's own serializer.
 */
package bribevik

import app.session.CallCause
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.telephony.bribevik.BribeVikCall")
class BribeVikCall(

	var callId: String? = null,
	var oldCallId: String? = null,
	var operation: String? = null,
	var called: Called? = null,
	val legs: MutableList<BribeVikLeg> = ArrayList(),
	val endpoints: MutableList<BribeVikEndpoint> = ArrayList(),
	var failedCause: CallCause? = null,
	var autoOffHookResource: String? = null,
	var cause: CallCause? = null,
	@Serializable(with = Group.GroupSerializer::class)
	var group: Group? = null
)
{
	companion object
}
