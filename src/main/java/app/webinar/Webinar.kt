/*
 * Serializable model of one webinar, holding its schedule, room and chat identifiers, state,
 * recording settings and the lists of organizers, speakers, guest speakers and participants. Every
 * property has a default value, so kotlinx.serialization treats each one as optional and fields
 * missing from the input keep their defaults. The three dates use NotNullDateSerializer.
 */
package app.webinar

import app.serializers.NotNullDateSerializer
import contact.Contact
import kotlinx.serialization.Serializable
import java.util.Date

@Serializable
class Webinar {

    var currentOffset: Float = 0f
    var currentYoutubeId: String? = null
    /**
     * getWebinarData uses this key to replace or remove the cached copy, and it stays empty until
     * it is set.
     */
    var id: String = ""
    var roomId: String = ""
    var roomLastAvatarUpdateDate: String = ""
    var roomModeratorsChatId: String = ""
    var roomModeratorsLastAvatarUpdateDate: String = ""

    var name: String = ""
    var subject: String = ""
    var profileId: String = ""
    /**
     * The default is the moment the object is built, not a value from the input.
     */
    @Serializable(with = NotNullDateSerializer::class)
    var webinarStartDate: Date = Date()
    @Serializable(with = NotNullDateSerializer::class)
    var webinarEndDate: Date = Date()
    @Serializable(with = NotNullDateSerializer::class)
    var waitingRoomStartDate: Date = Date()
    var timezone: String = ""
    var lockRegistration: Boolean = false
    var registrationUuid: String = ""
    var state: WebinarState = WebinarState.notStarted
    var waitingRoomMultimediaURL: List<String> = listOf()
    var linkType: LinkType? = null
    var emailNotification: Boolean = false
    var chatOption: ChatOption = ChatOption.Participant
    var countDownStarted: Boolean = false
    var recording: Boolean = false

    var webinarRecording: WebinarRecording = WebinarRecording()

    var organizers: List<WebinarSpeaker> = listOf()
    var speakers: List<WebinarSpeaker> = listOf()
    var guestSpeakers: List<WebinarSpeaker> = listOf()
    var participants: List<Contact> = listOf()
}
