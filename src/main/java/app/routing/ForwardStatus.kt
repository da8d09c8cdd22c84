/*
 * Serializable call-forward setting. The four constructor fields come from JSON, and the type is
 * also accepted under the key callForwardType. manage, welcomeServiceId and name are mutable
 * extras that are set after construction. equals, hashCode and toString look only at the four
 * constructor fields, so two statuses that differ only in the extras compare equal. The companion
 * copy carries over all seven values.
 */
package app.routing

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Represents the current forward status and all associated configuration.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
class ForwardStatus(
    /** Whether the forward is activated. */
    @SerialName("activate")
    val isActivated: Boolean = false,

    /** Destination number. */
    @SerialName("number")
    val forwardDestination: String? = null,

    /** Forward type string (e.g. "immediate", "busy"). */
    @SerialName("type")
    @JsonNames("callForwardType")
    val forwardType: String,

    /** Destination type string. */
    @SerialName("destinationType")
    val forwardDestinationType: String? = null
) {

    /**
     * Takes destination first and activated last, then reorders them into the primary constructor.
     * The companion copy calls this constructor, so it must use this argument order.
     */
    constructor(destination: String?, type: String, destinationType: String?, activated: Boolean) :
        this(activated, destination, type, destinationType)

    /** Whether the forward is managed. */
    var manage: Boolean = false

    /** Welcome service ID. */
    var welcomeServiceId: String? = null

    /** Name of the forward destination. */
    var name: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ForwardStatus) return false

        if (isActivated != other.isActivated) return false
        if (forwardDestination != other.forwardDestination) return false
        if (forwardType != other.forwardType) return false
        if (forwardDestinationType != other.forwardDestinationType) return false
        return true
    }

    /**
     * Combines the same four fields as equals with the 31 multiplier, and a null field contributes
     * 0, so equal statuses hash equally.
     */
    override fun hashCode(): Int {
        var result = isActivated.hashCode()
        result = 31 * result + (forwardDestination?.hashCode() ?: 0)
        result = 31 * result + forwardType.hashCode()
        result = 31 * result + (forwardDestinationType?.hashCode() ?: 0)
        return result
    }

    /**
     * Leaves out manage, welcomeServiceId and name, matching the fields that equals compares.
     */
    override fun toString(): String {
        return "{activated:$isActivated, forwardType:$forwardType, " +
                "forwardDestination:$forwardDestination, forwardDestinationType:$forwardDestinationType}"
    }

    companion object {
        /** Create a copy of an existing ForwardStatus. */
        fun copy(forwardStatus: ForwardStatus): ForwardStatus {
            val copy = ForwardStatus(
                forwardStatus.forwardDestination,
                forwardStatus.forwardType,
                forwardStatus.forwardDestinationType,
                forwardStatus.isActivated
            )
            // The extras are not constructor parameters, so they are copied one by one here.
            // Without these lines the copy would fall back to false and null.
            copy.manage = forwardStatus.manage
            copy.name = forwardStatus.name
            copy.welcomeServiceId = forwardStatus.welcomeServiceId
            return copy
        }
    }
}
