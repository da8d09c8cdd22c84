/*
 * Writes a Room and its participants to the local database through coreDao. The room is flattened
 * into a RoomDataSource and inserted, with its tags and conference options stored as JSON strings.
 * The room's stored contacts are then cleared and written again, one per participant, from a
 * snapshot of the participant store.
 */
package app.chat

import app.room2.Room
import app.room2.RoomTag
import app.conference.ConferenceOptions
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.jivesoftware.smackx.muc.MUCRole
import org.json.JSONException
import org.json.JSONObject

suspend fun createOrUpdateRoom(
    databaseMgr: DatabaseMgr,
    input: Room,
) {
    val coreDao = databaseMgr.database.coreDao()

    // A null customData becomes the empty string, which JSONObject rejects, so it is stored as
    // "{}", the same as any invalid JSON.
    val customData = try {
        JSONObject(input.customData?.toString() ?: "").toString()
    } catch (e: JSONException) {
        JSONObject().toString()
    }

    val roomDatasource = RoomDataSource(
        id = input.id,
        lastUpdate = TimeUtil.currentTimeMillis(),
        topic = input.topic,
        name = input.name,
        jid = input.jid,
        customData = customData,
        lastAvatarUpdateDate = input.lastAvatarUpdateDate,
        active = input.isActive,
        autoRegisterType = input.autoRegister.toString(),
        creatorId = input.creator,
        containerId = input.containerId,
        tags = Json.encodeToString(ListSerializer(RoomTag.serializer()), input.roomTags),
        conferenceOptions = Json.encodeToString(ConferenceOptions.serializer(), input.conference),
        isOwnedByGroup = input.isOwnedByGroup,
        isOwnedByRoomAdmin = input.isOwnedByRoomAdmin,
    )
    coreDao.insertRoom(roomDatasource)
    // Deletes the room's stored contacts, which are written again below from the room's participants.
    coreDao.updateRoomLastAvatarDate(input.id)

    val contacts = input.participantStore.snapshot()
    // Each participant row gets its own lastUpdate time; MUC roles map participant to "user",
    // visitor to "guest" and moderator to "moderator", and any other role to "none".
    contacts.forEach { item ->
        val role = when (item.role) {
            MUCRole.participant -> "user"
            MUCRole.moderator -> "moderator"
            MUCRole.visitor -> "guest"
            else -> "none"
        }
        coreDao.insertRoomContact(
            RoomContactDataSource(
                id = item.userId,
                jid = item.jid,
                lastUpdate = TimeUtil.currentTimeMillis(),
                status = item.status.toString(),
                role = role,
                invitingUserId = item.invitingUserId,
                roomId = input.id
            )
        )
    }
}
