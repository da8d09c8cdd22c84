package datamodel

import app.rtc.stats.CallSession
import app.session.CallState
import contact.Contact2

/**
 * Interface that defines the data model for routine information.
 *
 * This interface represents the basic structure of a routine, including various properties
 * related to the routine's status, visual representation, and configuration.
 */
interface RoutineInfo {

    /**
     * Indicates whether the routine is enabled.
     */
    val isEnabled: Boolean

    /**
     * The label associated with the routine. This could be a name or a tag.
     */
    val label: String?

    /**
     * The call session information related to the routine.
     */
    val status: CallSession?

    /**
     * Provides a description of the routine.
     */
    val description: String

    /**
     * Indicates whether the routine is visible to the user.
     */
    val isVisible: Boolean

    /**
     * The title of the routine.
     */
    val title: String?

    /**
     * A subtitle or additional information about the routine.
     */
    val subtitle: String?

    /**
     * URL to an icon representing the routine.
     */
    val iconUrl: String

    /**
     * The call lines (or phone numbers) associated with the routine.
     */
    val lines: Array<Contact2>

    /**
     * The routine's profile.
     */
    val profile: CallState?
}
