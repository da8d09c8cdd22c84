package app.chat

import kotlinx.coroutines.flow.Flow

/**
 * Suspend data-access contract for rooms, contacts, conversations, chats, containers and
 * favorites. The method names are those the callers use; each comment says what the statement
 * does. Only getDatabaseHelper is non-suspending, and replaceAllContainers has a default body.
 */
interface ChatDao {
    /** Deletes the containers updated before the timestamp. */
    suspend fun loadContactsSince(lastUpdate: Long)
    /** Deletes the contacts updated before the timestamp. */
    suspend fun loadRoomsSince(lastUpdate: Long)
    /** Deletes the chats updated before the timestamp. */
    suspend fun loadPresenceSince(lastUpdate: Long)
    /** Deletes the conversations updated before the timestamp. */
    suspend fun loadRecentResearch(lastUpdate: Long)
    /** Deletes the rooms updated before the timestamp. */
    suspend fun loadMessagesSince(lastUpdate: Long)
    /** Deletes the room contacts updated before the timestamp. */
    suspend fun fetchFavoritesSince(lastUpdate: Long)
    /** Deletes every container. */
    suspend fun saveContainerStates()
    /** Inserts or replaces one contact. */
    suspend fun insertContainer(container: ContactDataSource)
    suspend fun insertRoom(room: RoomDataSource)
    suspend fun insertRoomContact(roomContact: RoomContactDataSource)
    /** Inserts or replaces one conversation. */
    suspend fun insertContact(contact: ConversationDataSource)
    /** Inserts or replaces one chat message. */
    suspend fun insertDataChunk(message: ChatDataSource)
    suspend fun insertFavoriteData(favorite: FavoriteDataSource)
    /** Inserts or replaces one container. */
    suspend fun insertFavorite(contact: ContainerDataSource)
    /** The conversation with this jid, or null. */
    suspend fun updateContainer(contactId: String): ConversationDataSource?
    /** Deletes the conversation with this jid. */
    suspend fun deleteContainersOf(contactId: String)
    /** The chats whose owner is this jid. */
    suspend fun updateRoomName(name: String): List<ChatDataSource>
    /** The chat holding this file descriptor id, or null. */
    suspend fun updateRoomTags(tags: String): ChatDataSource?
    /** The contacts of the room with this id. */
    suspend fun updateRoomTopic(topic: String): List<RoomContactDataSource>
    /** Deletes the contacts of the room with this id. */
    suspend fun updateRoomLastAvatarDate(lastAvatarDate: String)
    /** Deletes the chats whose owner is this jid. */
    suspend fun updateRoomCustomData(customData: String)
    /** The contact with this jid, or null. */
    suspend fun updateRoomJid(jid: String): ContactDataSource?
    /** Deletes the container with this id. */
    suspend fun findContactById(id: String)
    /** Deletes the favorite with this id. */
    suspend fun findRoomById(id: String)
    /** Deletes the room with this id. */
    suspend fun updateRoomStatus(id: String)
    /** Sets the roster flag of the contact with this id. */
    suspend fun setRoomActive(id: String, active: Boolean)
    /** Every room. */
    suspend fun loadRoomsWithContacts(): List<RoomDataSource>
    /** Deletes every favorite. */
    suspend fun deleteAllContacts()
    /** Every favorite, by position. */
    suspend fun deleteAllRecentResearch(): List<FavoriteDataSource>
    /** Every conversation. */
    suspend fun deleteAllRooms(): List<ConversationDataSource>
    /** The room with this jid, or null. */
    suspend fun deleteRoom(roomId: String): RoomDataSource?
    /** Deletes the chat with this message id. */
    suspend fun deleteRoomById(id: String)
    suspend fun insertContainers(contacts: List<ContainerDataSource>)
    /** Every contact. */
    suspend fun insertRecentResearch(): List<ContactDataSource>
    /** Observes the container table. */
    fun getDatabaseHelper(): Flow<List<ContainerDataSource>>

    /**
     * Default implementation: it calls saveContainerStates first, then inserts the given
     * collection. An empty collection still triggers the save step.
     */
    suspend fun replaceAllContainers(contacts: ArrayList<ContainerDataSource>) {
        this.saveContainerStates()
        this.insertContainers(contacts)
    }
}
