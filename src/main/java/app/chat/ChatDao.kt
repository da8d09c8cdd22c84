package app.chat

import app.storage.DatabaseHelper
import contact.Contact

/**
 * Suspend data-access contract for rooms, contacts, containers, favorites and recent research.
 * Only getDatabaseHelper and the default replaceAllContainers are non-suspending or have bodies
 * here.
 */
interface ChatDao {
    suspend fun fetchFavoritesSince(timestamp: Long): List<FavoriteDataSource>
    suspend fun loadPresenceSince(timestamp: Long): List<Presence>
    suspend fun saveContainerStates()
    suspend fun setRoomActive(roomId: String, active: Boolean)
    suspend fun updateRoomTopic(roomId: String)
    suspend fun deleteRoomById(roomId: String)
    suspend fun insertRoomContact(contact: RoomContactDataSource)
    suspend fun insertContainers(containers: List<ContainerDataSource>)
    suspend fun updateRoomName(roomId: String)
    suspend fun updateRoomStatus(roomId: String)
    suspend fun deleteContainersOf(containerId: String)
    suspend fun updateContainer(containerId: String)
    suspend fun insertRoom(room: RoomDataSource)
    suspend fun insertContact(contact: ContactDataSource)
    suspend fun updateRoomJid(roomId: String)
    suspend fun insertRecentResearch(research: RecentResearchDataSource)
    suspend fun deleteRoom(id: String)
    suspend fun deleteAllRooms()
    suspend fun updateRoomCustomData(roomId: String)
    suspend fun insertFavoriteData(data: FavoriteDataSource)
    suspend fun updateRoomLastAvatarDate(roomId: String)
    suspend fun updateRoomTags(roomId: String)
    suspend fun deleteAllContacts()
    suspend fun insertContainer(container: ContainerDataSource)
    suspend fun deleteAllRecentResearch()
    suspend fun deleteAllFavorites()
    /**
     * Returns a DataChunk, so callers should use the returned value rather than the one passed in.
     */
    suspend fun insertDataChunk(chunk: DataChunk): DataChunk
    suspend fun loadRoomsSince(timestamp: Long): List<RoomRecord>
    suspend fun loadContactsSince(timestamp: Long): List<Contact>
    suspend fun loadMessagesSince(timestamp: Long): List<Message>
    suspend fun loadRoomsWithContacts(): List<RoomDataSource>
    suspend fun loadRecentResearch(timestamp: Long): List<RecentResearch>
    /**
     * The return type is non-null, so the caller cannot get null back for an unknown id through
     * this signature.
     */
    suspend fun findRoomById(id: String): RoomRecord
    suspend fun findContactById(contactId: String): ContactRecord
    fun getDatabaseHelper(): DatabaseHelper

    /**
     * Default implementation: it calls saveContainerStates first, then inserts the given
     * collection. An empty collection still triggers the save step.
     */
    suspend fun replaceAllContainers(collection: ArrayList<ContainerDataSource>) {
        this.saveContainerStates()
        this.insertContainers(collection)
    }
}
