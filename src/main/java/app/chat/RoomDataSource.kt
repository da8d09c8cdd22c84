/*
 * Rebuilds a Room from a stored room row, copying the plain fields, decoding the JSON text columns
 * for custom data, tags and conference options, and parsing the auto-register lock mode; only
 * custom data decoding errors are caught and logged.
 */
package app.chat

import app.conference.ConferenceOptions
import logging.Logger
import app.room2.LockMode
import app.room2.Room
import app.room2.RoomTag
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import org.json.JSONException

data class RoomDataSource(
    val id: String,
    val lastUpdate: Long,
    val topic: String,
    val name: String,
    val jid: String,
    val customData: String?,
    val lastAvatarUpdateDate: String,
    val active: Boolean,
    val autoRegisterType: String?,
    val creatorId: String,
    val containerId: String?,
    val tags: String,
    val conferenceOptions: String,
    val isOwnedByGroup: Boolean,
    val isOwnedByRoomAdmin: Boolean
) {

    fun toRoom(): Room {
        val room = Room()
        room.setId(this.id)
        room.topic = this.topic
        room.name = this.name
        room.jid = this.jid
        room.creator = this.creatorId

        // JSONException and the SerializationException used by kotlinx.serialization are caught
        // here and logged, so malformed customData does not fail the conversion.
        try {
            // A null column leaves room.customData unset, while a stored JSON null literal decodes
            // to null through the nullable serializer.
            this.customData?.let {
                val jsonCodec = Json
                room.customData = jsonCodec.decodeFromString(JsonObject.serializer().nullable, it)
            }
        } catch (e: JSONException) {
            Logger.error("RoomDataSource", e.message)
        } catch (e: SerializationException) {
            Logger.error("RoomDataSource", e.message)
        }
        room.lastAvatarUpdateDate = this.lastAvatarUpdateDate
        room.isActive = this.active
        // valueOf needs an exact, case-sensitive constant name, so a null, empty or non-matching
        // value falls back to LockMode.UNLOCK.
        room.autoRegister = (
            if (!this.autoRegisterType.isNullOrEmpty()) {
                try {
                    LockMode.valueOf(this.autoRegisterType)
                } catch (e : IllegalArgumentException) {
                    LockMode.UNLOCK
                }
            } else LockMode.UNLOCK
        )
        room.containerId = this.containerId
        val jsonCodec = Json
        val roomTagSerializer = ListSerializer(RoomTag.serializer())
        // Tags and conference options are decoded with no catch, so malformed JSON in either
        // column throws out of toRoom.
        room.roomTags = jsonCodec.decodeFromString(roomTagSerializer, this.tags).toMutableList()
        val conference = jsonCodec.decodeFromString(ConferenceOptions.serializer(), this.conferenceOptions)
        room.conference = conference
        // Sessions are cleared after the conference is attached, so the room never keeps sessions
        // from the stored JSON.
        conference.sessions.clear()
        room.isOwnedByGroup = this.isOwnedByGroup
        room.isOwnedByRoomAdmin = this.isOwnedByRoomAdmin
        return room
    }
}
