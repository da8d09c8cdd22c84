package app.chat

import app.favorites.Favorite
import app.manager.Message2
import app.pin.Task
import app.room.container.Container
import app.room2.Room
import app.telephony2.GalnoLioEntity
import contact.Contact
import kotlinx.coroutines.flow.Flow
import lifecycle.ShutdownAware

/**
 * Store of containers, tasks, telephony keys, favorites, contacts and chats that also receives
 * shutdown notices through ShutdownAware.
 */
interface ChatDataStore : ShutdownAware {
    /**
     * Replaces every telephony key by the given ones.
     */
    suspend fun syncMessages(collection: ArrayList<GalnoLioEntity>)
    /** Deletes every favorite. */
    fun refresh()
    /**
     * Deletes the telephony key and closes the gap at its position.
     */
    suspend fun loadHistory(chunk: GalnoLioEntity)
    /** The feature-code telephony keys, kept up to date. */
    fun getRoomsFlow(): Flow<List<GalnoLioEntity>>
    val containersFlow: Flow<List<Container>>
    /** Stores a new telephony key. */
    suspend fun loadPresence(chunk: GalnoLioEntity)
    /** The tasks still to be synchronised with the server. */
    fun getRoomContacts(): List<Task>
    /** Stores a changed telephony key, moving the others if its position changed. */
    suspend fun loadMessages(chunk: GalnoLioEntity)
    fun getTasks(): List<Task>
    fun saveTasks(tasks: List<Task>)
    fun deleteTask(taskId: String)
    fun deleteTasks(tasks: List<Task>)
    /** Replaces every container by the given ones. */
    fun setContacts(containers: List<Container>)
    /** Stores the container, replacing the one with the same id. */
    fun updateContainer(container: Container)
    fun removeContainer(container: Container)
    /** Every stored room, with its participants. */
    fun getRoomsList(): List<Room>
    /** Stores the room and its participants, replacing those stored. */
    fun setRoom(room: Room)
    /**
     * Observers are added and removed by instance through addObserver and removeObserver: each
     * one is a stored favorite.
     */
    fun addObserver(observer: Favorite)
    fun clearAll()
    /** The speed-dial telephony keys, kept up to date. */
    fun getContactsFlow(): Flow<List<GalnoLioEntity>>
    fun getFavorites(): List<Favorite>
    /** Stores the message in the chat of the conversation with this jid. */
    fun setRoomSubject(roomJid: String, message: Message2)
    fun removeObserver(observer: Favorite)
    fun updateContact(contact: Contact)
    /** The most rooms a refresh asks the server for; 0 asks for all of them. */
    fun getRoomLimit(): Int = 0
}
