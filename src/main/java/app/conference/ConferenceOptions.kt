/*
 * Holds mutable conference settings that kotlinx.serialization can encode; every property has a
 * default, so fields absent from input decode to those defaults.
 */
package app.conference

import app.room.RoomService.DialInNumber
import app.room2.RoomSession
import app.serializers.StringListFlattenSerializer
import app.webinar.Webinar
import kotlinx.serialization.Serializable

@Serializable
class ConferenceOptions {
    var guestEmails: MutableSet<String> = mutableSetOf()
    var muteUponEntry: Boolean = false
    var playEntryTone: Boolean = true
    var sessions: MutableList<RoomSession> = mutableListOf()
    var webinar: Webinar? = null
    var dialInCode: String? = null
    var phoneNumbers: MutableList<DialInNumber>? = null
    var includeAllPhoneNumbers: Boolean = false
    /**
     * Encoded with StringListFlattenSerializer rather than the default list serializer.
     */
    @Serializable(with = StringListFlattenSerializer::class)
    var contentToAutoClear: List<String> = listOf()
}
