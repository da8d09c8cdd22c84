/*
 * Stores the SDK's local data in a Room database and serves it through the ChatDataStore methods.
 * Writes are launched on an IO scope and return at once, so a read straight after a write may not
 * see it yet, and two launched writes may run in either order. Reads that return lists block the
 * calling thread with runBlocking until the query ends, while the flow getters let Room push each
 * change. reset and clearAll empty every table in the background; shutdown closes the database.
 */
package app.chat

import android.content.Context
import androidx.room.Room as RoomBuilder
import app.favorites.Favorite
import app.manager.Message2
import app.mapping.toContact
import app.pin.Task
import app.room.container.Container
import app.room2.Room
import app.telephony2.GalnoLioEntity
import app.telephony3.model.KeyKind
import com.torvitec.infra.database.Database
import contact.Contact
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import logging.Logger
import model.ConversationType

/**
 * Owner of the local database: writes run in its own scope on the IO dispatcher, reads that the
 * callers need at once block on it.
 */
class DatabaseMgr(context: Context) : ChatDataStore {
    /**
     * SupervisorJob keeps one failed write from cancelling the scope and the writes launched after
     * it.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineName("DatabaseMgr"))

    /**
     * When the stored schema version has no migration, Room drops the tables and starts empty
     * instead of failing to open.
     */
    val database: Database = RoomBuilder.databaseBuilder(context, Database::class.java, DATABASE_NAME)
        .fallbackToDestructiveMigration(true)
        .build()

    /**
     * Built once, at construction, from the core DAO's helper; observers share this one flow.
     */
    override val containersFlow: Flow<List<Container>> = ContainersFlow(database.coreDao().getDatabaseHelper())

    /** Empties every table, after a load that failed. */
    fun reset() {
        Logger.warn(TAG, "reset database")
        scope.launch { database.clearAllTables() }
    }

    override suspend fun syncMessages(collection: ArrayList<GalnoLioEntity>) = replaceTelephonyKeys(collection)

    override fun refresh() {
        scope.launch { database.coreDao().deleteAllContacts() }
    }

    override suspend fun loadHistory(chunk: GalnoLioEntity) = deleteGalnoLio(this, chunk)

    override fun getRoomsFlow(): Flow<List<GalnoLioEntity>> = database.chatDao().observeKeysByType(KeyKind.FEATURE_CODE)

    override fun getContactsFlow(): Flow<List<GalnoLioEntity>> = database.chatDao().observeKeysByType(KeyKind.SPEED_DIAL)

    override suspend fun loadPresence(chunk: GalnoLioEntity) = insertGalnoLio(chunk)

    override suspend fun loadMessages(chunk: GalnoLioEntity) = database.chatDao().updateGalnoLioWithPositionUpdate(chunk)

    /**
     * Blocks the caller until the rows are read and mapped; on the main thread that thread waits
     * for the disk.
     */
    override fun getTasks(): List<Task> = runBlocking(Dispatchers.IO) {
        database.favoriteDao().insertRecords().map { it.toContact() }
    }

    override fun getRoomContacts(): List<Task> = runBlocking(Dispatchers.IO) {
        database.favoriteDao().insertItems().map { it.toContact() }
    }

    override fun saveTasks(tasks: List<Task>) {
        // The list is copied before the launch, so later changes by the caller do not reach the
        // write.
        scope.launch { createOrUpdateTasks(this@DatabaseMgr, ArrayList(tasks)) }
    }

    override fun deleteTask(taskId: String) {
        scope.launch { database.favoriteDao().deleteTaskById(taskId) }
    }

    override fun deleteTasks(tasks: List<Task>) {
        // One launch deletes the tasks one by one; tasks whose taskId is null are skipped.
        scope.launch { tasks.forEach { task -> task.taskId?.let { database.favoriteDao().deleteTaskById(it) } } }
    }

    override fun setContacts(containers: List<Container>) {
        // One timestamp for the whole batch, so every row carries the same time.
        val now = TimeUtil.currentTimeMillis()
        val rows = containers.mapTo(ArrayList()) {
            // A container's rooms are stored as a JSON string array in one column: rooms a and b
            // become ["a","b"].
            ContainerDataSource(now, it.id, it.name, it.description, Json.encodeToString(ListSerializer(String.serializer()), it.rooms))
        }
        scope.launch { database.coreDao().replaceAllContainers(rows) }
    }

    override fun updateContainer(container: Container) {
        val row = ContainerDataSource(TimeUtil.currentTimeMillis(), container.id, container.name, container.description, Json.encodeToString(ListSerializer(String.serializer()), container.rooms))
        scope.launch { database.coreDao().insertFavorite(row) }
    }

    override fun removeContainer(container: Container) {
        scope.launch { database.coreDao().findContactById(container.id) }
    }

    override fun getRoomsList(): List<Room> = runBlocking(Dispatchers.IO) {
        // Each room row is mapped to a Room, then a second query per room fills its participant
        // store; rows whose toContact gives null are dropped by mapNotNull.
        database.coreDao().loadRoomsWithContacts().map { row ->
            row.toRoom().also { room ->
                room.participantStore.replaceAll(database.coreDao().updateRoomTopic(room.id).mapNotNull { it.toContact() })
            }
        }
    }

    override fun setRoom(room: Room) {
        scope.launch { createOrUpdateRoom(this@DatabaseMgr, room) }
    }

    override fun addObserver(observer: Favorite) {
        // The row is built on the caller's thread from the favorite as it is at call time; only
        // the insert is deferred.
        val row = FavoriteDataSource(observer.id, TimeUtil.currentTimeMillis(), observer.peerId, observer.type.value, observer.position)
        scope.launch { database.coreDao().insertFavoriteData(row) }
    }

    override fun removeObserver(observer: Favorite) {
        scope.launch { database.coreDao().findRoomById(observer.id) }
    }

    override fun getFavorites(): List<Favorite> = runBlocking(Dispatchers.IO) {
        database.coreDao().deleteAllRecentResearch().map {
            Favorite(it.id, it.peerId, ConversationType.fromValue(it.type), it.position)
        }
    }

    override fun clearAll() = reset()

    override fun setRoomSubject(roomJid: String, message: Message2) {
        // The row is taken from the message at call time, so later changes to the message are not
        // stored by this call.
        val row = ChatDataSource.from(message, roomJid)
        scope.launch { database.coreDao().insertDataChunk(row) }
    }

    override fun updateContact(contact: Contact) {
        // A contact without an id is not stored.
        if (contact.id == null) return
        val row = ContactDataSource.from(contact, TimeUtil.currentTimeMillis())
        scope.launch { database.coreDao().insertContainer(row) }
    }

    override fun shutdown() {
        database.close()
    }

    companion object {
        private const val TAG = "DatabaseMgr"
        const val DATABASE_NAME = "chat_database"
    }
}
