package rest.telephony.hybrid

import kotlinx.serialization.Serializable

@Serializable
data class CallRequest(val calleeExtNumber: String,
                       val calledNumber: String?= null,
                       val correlatorData: String?=null,
                       val resource: String?= null) {
    // Serialized, but left out of equals, hashCode and toString
    val calleeIntNumber: String= ""
    /**
     * These body properties cannot be passed to the constructor, so every instance built in code
     * starts with these values.
     */
    val calleePbxId: String=""
    /**
     * Is true unless overwritten during decoding.
     */
    val secondaryDeviceMakeCall : Boolean= true
}
