package app.chat

import app.room.container.Container
import app.favorites.Favorite
import app.favorites.FavoriteItem
import app.lifecycle.ShutdownAware
import app.manager.Conversation
import app.manager.Message2
import app.pin.Task
import app.room2.Room
import app.telephony2.GalnoLioEntity
import contact.Contact

/**
 * Store of rooms, contacts, containers and favorites that also receives shutdown notices through
 * ShutdownAware.
 */
interface ChatDataStore : ShutdownAware {
    fun getRoomsList(): List<Room>
    /**
     * Can return null as well as a list, so callers must handle both outcomes.
     */
    suspend fun syncMessages(collection: ArrayList<Message>): ArrayList<Message>?
    fun refresh()
    fun removeRoom(jid: String)
    /**
     * Loader methods take a Contact and may return null instead of a DataChunk.
     */
    suspend fun loadHistory(chunk: Contact): DataChunk?
    fun getRooms(): List<Conversation>
    fun deleteContact(contact: Container)
    fun getRoomsFlow(): be.e_2<List<Contact>>
    fun getChatState(): ContainersFlow
    fun removeContact(containerJid: String)
    suspend fun loadPresence(chunk: Contact): DataChunk?
    fun getRoomContacts(): List<Task>
    suspend fun loadMessages(chunk: Contact): DataChunk?
    fun getTasks(): List<Task>
    fun setContacts(containers: List<Container>)
    /**
     * Observers are added and removed by instance through addObserver and removeObserver.
     */
    fun addObserver(observer: Favorite)
    fun clearAll()
    fun getRoomById(roomJid: String): GalnoLioEntity
    fun getContactsFlow(): be.e_2<List<Contact>>
    fun addRoom(item: Room)
    fun getFavorites(): List<FavoriteItem>
    fun setRoomSubject(roomJid: String, message: Message2)
    fun setRooms(collection: ArrayList<Room>)
    fun setRoomSettings(message: Message2)
    fun setRoom(item: Room)
    fun addContact(contact: Container)
    fun updateRoomInfo(room: Conversation)
    fun updateRoom(item: Conversation)
    fun deleteRoom(roomConversation: Conversation)
    fun removeObserver(observer: Favorite)
    fun saveKeyEntity(entity: GalnoLioEntity)
}
