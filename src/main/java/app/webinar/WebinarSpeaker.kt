/*
 * Holds one webinar speaker's status, identity and contact details, decoded with kotlinx
 * serialization, where the JSON keys "id" and "hightlighted" also fill userId and highlighted.
 * Missing keys fall back to empty strings, Accepted status and highlighted true.
 */
package app.webinar

import contact.Contact
import contact.Contact2
import contact.ContactField
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Webinars speaker data representation object
 */


@Serializable
data class WebinarSpeaker(
    var status: WebinarSpeakerStatus = WebinarSpeakerStatus.Accepted,
    @JsonNames("id")
    var userId: String = "",
    var firstName: String = "",
    var lastName: String = "",
    var companyName: String = "",
    var email : String = "",
    @JsonNames("hightlighted")
    var highlighted: Boolean = true
) {
    /**
     * Declared in the body, so the data-class equals, hashCode, copy and toString ignore it.
     */
    var speakerSource: Contact2? = null

    init {
        // The contact is built from the speaker data but not kept
        var speakerContact : Contact? = Contact().also {
            it.id = userId
            it.firstName = firstName
            it.lastName = lastName
            it.companyName = companyName
            it.addEmailAddress(ContactField.ContactFieldType.WORK, email)
        }
    }

}
