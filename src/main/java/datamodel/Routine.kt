package datamodel

import app.routing.ForwardStatus
import app.routing.ForwardType
import contact.PresenceStatus
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Several properties map to different JSON keys via SerialName; renaming a Kotlin property without
 * its annotation keeps the wire format unchanged.
 */
@Serializable
@SerialName("com.torvitec.sdkdatamodel.Routine")
/**
 * Model class representing a routine with its various configurations and settings.
 *
 * @property routineId The unique identifier of the routine.
 * @property name The name of the routine.
 * @property defaultName The default name of the routine. Defaults to an empty string.
 * @property isActive Indicates whether the routine is currently active. Defaults to `false`.
 * @property isFullyLoaded Indicates if the routine has been fully loaded with all associated data.
 * @property presence The presence status of the routine, represented by [RoutinePresence]. Defaults to [PresenceStatus.ONLINE].
 * @property cliOptions The Call Line Identification (CLI) settings for the routine, represented by [RoutineCli].
 * @property deviceMode The device mode configuration for the routine, represented by [DeviceMode]. Defaults to `office_phone`.
 * @property immediateForward Immediate call forwarding settings, represented by [ForwardStatus]. Defaults to [ForwardType.IMMEDIATE].
 * @property busyForward Busy call forwarding settings, represented by [ForwardStatus]. Defaults to [ForwardType.BUSY].
 * @property noReplyForward No-answer call forwarding settings, represented by [ForwardStatus]. Defaults to [ForwardType.NO_ANSWER].
 * @property huntingGroups Hunting group configuration for the routine, represented by [HuntingGroups].
 * @property outOfOffice Out-of-office settings, represented by [OutOfOffice].
 */
data class Routine(

    @SerialName("id") val routineId: String,
    var name: String,
    @SerialName("type") val defaultName: String = "",
    @SerialName("active") var isActive: Boolean = false,
    var isFullyLoaded: Boolean = false,
    var presence: RoutinePresence = RoutinePresence(value = PresenceStatus.ONLINE.toString()),
    var cliOptions: RoutineCli = RoutineCli(),
    var deviceMode: DeviceMode = DeviceMode(false, "office_phone"),
    @SerialName("immediateCallForward") var immediateForward: ForwardStatus = ForwardStatus(forwardType = ForwardType.IMMEDIATE.toString()),
    @SerialName("busyCallForward") var busyForward: ForwardStatus = ForwardStatus(forwardType = ForwardType.BUSY.toString()),
    @SerialName("noreplyCallForward") var noReplyForward: ForwardStatus = ForwardStatus(forwardType = ForwardType.NO_ANSWER.toString()),
    var huntingGroups: HuntingGroups = HuntingGroups(false, false),
    var outOfOffice: OutOfOffice = OutOfOffice(),
)
{
    // Only the id, names and active flag take part in equality
    override fun equals(other: Any?): Boolean
    {
        // Mutable settings such as presence, forwards and device mode are ignored here, so two
        // routines differing only in those compare equal.
        if (this === other) return true
        if (other !is Routine) return false
        if (routineId != other.routineId) return false
        if (name != other.name) return false
        if (defaultName != other.defaultName) return false
        return isActive == other.isActive
    }

    /**
     * Must use exactly the four fields compared in equals, or routines equal by id, names and
     * active flag could hash apart in sets and maps.
     */
    override fun hashCode(): Int
    {
        // Because name and isActive are var, changing them after insertion into a hashed
        // collection makes the entry unreachable.
        var result = routineId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + defaultName.hashCode()
        result = 31 * result + isActive.hashCode()
        return result
    }

    override fun toString(): String
    {
        // CLI options are not included, and the string is left open with a trailing comma and no
        // closing brace.
        return "{id:$routineId, name:$name, defaultName:$defaultName, isActive:$isActive, " +
            "isFullyLoaded:$isFullyLoaded, presence:$presence, outOfOffice:$outOfOffice, " +
            "officePhoneRingMode:$deviceMode, withdrawFromAllCyvoLia:$huntingGroups, " +
            "immediateForward:$immediateForward, busyForward:$busyForward, noReplyForward:$noReplyForward, "
    }

    /**
     * An empty companion lets extension functions be declared on the class itself.
     */
    companion object
}
