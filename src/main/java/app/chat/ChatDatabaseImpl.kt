/*
 * Implements ChatDao by wrapping each call in an action object and running it with Room's
 * performSuspending; reads run read-only with no transaction and cast the untyped result to the
 * declared type, while writes run inside a transaction. Seven insertion adapters are public
 * fields, and the insert actions receive this DAO, which gives them access to those fields.
 * replaceAllContainers runs the interface's default body in one transaction, and getDatabaseHelper
 * returns a Flow that re-queries when the container table changes. Each adapter's bind() copies an
 * entity into its insert's placeholders, with booleans as 1/0, nullable values as NULL and the
 * reception policy as an enum name.
 */
package app.chat

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import contact.FileReceptionPolicy
import kotlinx.coroutines.flow.Flow

/**
 * Data-access object whose methods each hand one action object to performSuspending together with
 * the database. Reads pass (true, false) and return the result; writes pass (false, true) and
 * return nothing.
 */
@Suppress("UNCHECKED_CAST")
class ChatDatabaseImpl(
    val database: RoomDatabase,
) : ChatDao {

    /**
     * Each adapter pairs an SQL insert from createQuery() with a binder bind() that fills its
     * placeholders. The two must list the same columns in the same order.
     */
    @JvmField
    val contactAdapter = ContactInsertionAdapter()

    @JvmField
    val roomAdapter = RoomInsertionAdapter()

    /**
     * Adapter for `roomContact`. Like every adapter held here, it is built once with the DAO and
     * reused for every insert that goes through it.
     */
    @JvmField
    val roomContactAdapter = RoomContactInsertionAdapter()

    /**
     * Adapter for `conversation`, whose insert fills 24 columns.
     */
    @JvmField
    val conversationAdapter = ConversationInsertionAdapter()

    /**
     * Adapter for `chat`, the widest insert in this class at 51 columns.
     */
    @JvmField
    val chatAdapter = ChatInsertionAdapter()

    /**
     * Adapter for `favorite`; all of its bound values are non-null, so its binder has no NULL
     * branch.
     */
    @JvmField
    val favoriteAdapter = FavoriteInsertionAdapter()

    /**
     * Adapter for `container`, the same table that the Flow from getDatabaseHelper watches.
     */
    @JvmField
    val containerAdapter = ContainerInsertionAdapter()

    init {
        // These adapters are created but not kept.
        RecentResearchInsertionAdapter()
        AmplitudeInsertionAdapter()
    }

    /**
     * The action is built from lastUpdate and run as a write. If the action throws, Room rolls
     * back the transaction and the exception reaches the caller of this suspend function.
     */
    override suspend fun loadContactsSince(lastUpdate: Long) {
        performSuspending(database, false, true, DeleteContainersUpdatedBefore(lastUpdate))
    }

    /**
     * Runs DeleteContactsBeforeAction with the given lastUpdate as a write; nothing is returned,
     * so callers cannot tell how many rows it touched.
     */
    override suspend fun loadRoomsSince(lastUpdate: Long) {
        performSuspending(database, false, true, DeleteContactsBeforeAction(lastUpdate))
    }

    /**
     * Hands lastUpdate to DeleteChatsBeforeAction. The call suspends until the action has finished
     * on Room's connection, so code after it sees the result.
     */
    override suspend fun loadPresenceSince(lastUpdate: Long) {
        performSuspending(database, false, true, DeleteChatsBeforeAction(lastUpdate))
    }

    /**
     * Uses ConversationDeleteOlder with lastUpdate, as a write with no return value.
     */
    override suspend fun loadRecentResearch(lastUpdate: Long) {
        performSuspending(database, false, true, ConversationDeleteOlder(lastUpdate))
    }

    /**
     * Runs DeleteRoomsUpdatedBefore for lastUpdate inside a write transaction.
     */
    override suspend fun loadMessagesSince(lastUpdate: Long) {
        performSuspending(database, false, true, DeleteRoomsUpdatedBefore(lastUpdate))
    }

    /**
     * Runs DeleteRoomContactsUpdatedBefore for lastUpdate as a write and returns Unit, whatever
     * the method name suggests.
     */
    override suspend fun fetchFavoritesSince(lastUpdate: Long) {
        performSuspending(database, false, true, DeleteRoomContactsUpdatedBefore(lastUpdate))
    }

    /**
     * Takes no argument; the DeleteAllContainersAction is built with nothing from the caller and
     * run as a write.
     */
    override suspend fun saveContainerStates() {
        performSuspending(database, false, true, DeleteAllContainersAction())
    }

    /**
     * Passes this DAO together with the ContactDataSource to InsertRoomContactEntry, then runs it
     * in a write transaction.
     */
    override suspend fun insertContainer(container: ContactDataSource) {
        performSuspending(database, false, true, InsertRoomContactEntry(this, container))
    }

    /**
     * InsertChatEntry receives the DAO and the RoomDataSource; the write runs in its own
     * transaction.
     */
    override suspend fun insertRoom(room: RoomDataSource) {
        performSuspending(database, false, true, InsertChatEntry(this, room))
    }

    /**
     * SaveTransaction gets this DAO and the RoomContactDataSource and is run as a write.
     */
    override suspend fun insertRoomContact(roomContact: RoomContactDataSource) {
        performSuspending(database, false, true, SaveTransaction(this, roomContact))
    }

    /**
     * Runs ConversationInsert with this DAO and the ConversationDataSource as a write.
     */
    override suspend fun insertContact(contact: ConversationDataSource) {
        performSuspending(database, false, true, ConversationInsert(this, contact))
    }

    /**
     * InsertFavoriteEntry receives the DAO and the ChatDataSource and runs as a write.
     */
    override suspend fun insertDataChunk(message: ChatDataSource) {
        performSuspending(database, false, true, InsertFavoriteEntry(this, message))
    }

    /**
     * Runs InsertConversationEntry with the DAO and the FavoriteDataSource inside a write
     * transaction.
     */
    override suspend fun insertFavoriteData(favorite: FavoriteDataSource) {
        performSuspending(database, false, true, InsertConversationEntry(this, favorite))
    }

    /**
     * Runs InsertContainerEntry with this DAO and one ContainerDataSource as a write; for a whole
     * list, insertContainers uses a single action instead.
     */
    override suspend fun insertFavorite(contact: ContainerDataSource) {
        performSuspending(database, false, true, InsertContainerEntry(this, contact))
    }

    /**
     * Read-only lookup by contactId. The cast to ConversationDataSource? lets a null result
     * through, while a result of any other type throws ClassCastException right here.
     */
    override suspend fun updateContainer(contactId: String): ConversationDataSource? {
        return performSuspending(database, true, false, ConversationByJidQuery(contactId)) as ConversationDataSource?
    }

    /**
     * Runs DeleteConversationByJid for contactId in a write transaction.
     */
    override suspend fun deleteContainersOf(contactId: String) {
        performSuspending(database, false, true, DeleteConversationByJid(contactId))
    }

    /**
     * Returns the list built by ChatsByOwnerQuery. Generic type arguments are erased, so the cast
     * to List<ChatDataSource> cannot check element types; this is why the class suppresses
     * UNCHECKED_CAST. An element of the wrong type would fail only where it is used.
     */
    override suspend fun updateRoomName(name: String): List<ChatDataSource> {
        return performSuspending(database, true, false, ChatsByOwnerQuery(name)) as List<ChatDataSource>
    }

    override suspend fun updateRoomTags(tags: String): ChatDataSource? {
        // The second argument selects the chat query of ChatLookup.
        return performSuspending(database, true, false, ChatLookup(tags, 0)) as ChatDataSource?
    }

    /**
     * Reads through RoomContactSelectByRoom with topic as its argument and returns the list
     * unchecked, like the other list reads.
     */
    override suspend fun updateRoomTopic(topic: String): List<RoomContactDataSource> {
        return performSuspending(database, true, false, RoomContactSelectByRoom(topic)) as List<RoomContactDataSource>
    }

    /**
     * The string is handed to DeleteRoomContactsByRoomId and the action runs as a write.
     */
    override suspend fun updateRoomLastAvatarDate(lastAvatarDate: String) {
        performSuspending(database, false, true, DeleteRoomContactsByRoomId(lastAvatarDate))
    }

    /**
     * Runs DeleteChatByOwnerJid with customData as a write.
     */
    override suspend fun updateRoomCustomData(customData: String) {
        performSuspending(database, false, true, DeleteChatByOwnerJid(customData))
    }

    /**
     * ContactLookup receives both the jid and this DAO and runs read-only. A null result is
     * returned as null; any other type fails the cast.
     */
    override suspend fun updateRoomJid(jid: String): ContactDataSource? {
        return performSuspending(database, true, false, ContactLookup(jid, this)) as ContactDataSource?
    }

    /**
     * Runs DeleteContainerByIdAction for id as a write and returns Unit.
     */
    override suspend fun findContactById(id: String) {
        performSuspending(database, false, true, DeleteContainerByIdAction(id))
    }

    /**
     * Runs DeleteFavoriteById for id inside a write transaction.
     */
    override suspend fun findRoomById(id: String) {
        performSuspending(database, false, true, DeleteFavoriteById(id))
    }

    /**
     * Runs DeleteRoomById for id as a write.
     */
    override suspend fun updateRoomStatus(id: String) {
        performSuspending(database, false, true, DeleteRoomById(id))
    }

    /**
     * The only method that takes two arguments; both go to UpdateContactRosterAction, which runs
     * as a write.
     */
    override suspend fun setRoomActive(id: String, active: Boolean) {
        performSuspending(database, false, true, UpdateContactRosterAction(id, active))
    }

    /**
     * Read-only RoomSelectAll with no filter; the whole result is cast to List<RoomDataSource>.
     */
    override suspend fun loadRoomsWithContacts(): List<RoomDataSource> {
        return performSuspending(database, true, false, RoomSelectAll()) as List<RoomDataSource>
    }

    /**
     * Runs DeleteAllFavorites with no argument as a write.
     */
    override suspend fun deleteAllContacts() {
        performSuspending(database, false, true, DeleteAllFavorites())
    }

    /**
     * Runs FavoriteSelectAll read-only and returns its list, so this call only reads.
     */
    override suspend fun deleteAllRecentResearch(): List<FavoriteDataSource> {
        return performSuspending(database, true, false, FavoriteSelectAll()) as List<FavoriteDataSource>
    }

    /**
     * Runs ConversationSelectAll read-only and returns its result cast to
     * List<ConversationDataSource>.
     */
    override suspend fun deleteAllRooms(): List<ConversationDataSource> {
        return performSuspending(database, true, false, ConversationSelectAll()) as List<ConversationDataSource>
    }

    /**
     * RoomByJidReader gets roomId and runs read-only. The nullable cast returns null when the
     * action yields null.
     */
    override suspend fun deleteRoom(roomId: String): RoomDataSource? {
        return performSuspending(database, true, false, RoomByJidReader(roomId)) as RoomDataSource?
    }

    /**
     * Runs DeleteChatByMessageId for id as a write.
     */
    override suspend fun deleteRoomById(id: String) {
        performSuspending(database, false, true, DeleteChatByMessageId(id))
    }

    override suspend fun insertContainers(contacts: List<ContainerDataSource>) {
        // The whole list goes into one action, so every entry is written through a single
        // performSuspending call.
        performSuspending(database, false, true, StoreChatsAction(this, contacts))
    }

    /**
     * Runs ContactListReader read-only and returns its list; nothing is inserted.
     */
    override suspend fun insertRecentResearch(): List<ContactDataSource> {
        return performSuspending(database, true, false, ContactListReader()) as List<ContactDataSource>
    }

    override suspend fun replaceAllContainers(contacts: ArrayList<ContainerDataSource>) {
        // Runs the default delete-then-insert in one transaction.
        performInTransactionSuspending(database) {
            // super reaches ChatDao's default body. Calling replaceAllContainers itself here would
            // recurse back into this override.
            super.replaceAllContainers(contacts)
        }
    }

    /**
     * Collecting the Flow runs LoadContainers, and Room runs it again each time it reports a
     * change to a listed table, so each emission is a fresh list.
     */
    override fun getDatabaseHelper(): Flow<List<ContainerDataSource>> {
        // Only tables named here trigger a re-run. A change to any table LoadContainers reads but
        // that is missing from this array produces no new emission.
        val tableQuery = arrayOf("container")
        // The false argument runs each query outside a transaction. The cast to
        // Flow<List<ContainerDataSource>> is unchecked because of erasure.
        return createFlow(database, false, tableQuery, LoadContainers()) as Flow<List<ContainerDataSource>>
    }

    /**
     * Binds one ChatDataSource row into the 51-column chat insert. Indices are 1-based and follow
     * the column list in createQuery() exactly.
     */
    class ChatInsertionAdapter : EntityInsertAdapter<ChatDataSource>() {

        /**
         * Room calls this once per entity after compiling createQuery(). _tmp and _tmp_1 only
         * carry a boolean as 1 or 0 and hold nothing between calls.
         */
        override fun bind(statement: SQLiteStatement, entity: ChatDataSource) {
            var _tmp: Int
            var _tmp_1: Int

            // A non-null Long binds directly with no NULL branch. Index 1 pairs with `lastUpdate`,
            // first in the column list.
            statement.bindLong(1, entity.lastUpdate)

            val _tmpOwnerJid: String? = entity.ownerJid
            // A nullable field is bound with bindNull(index) for NULL. Skipping that call could leave a
            // value from an earlier row bound at this index.
            if (_tmpOwnerJid == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, _tmpOwnerJid)
            }

            val _tmpContent: String? = entity.content
            if (_tmpContent == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, _tmpContent)
            }

            val _tmpAdditionalContents: String? = entity.additionalContents
            if (_tmpAdditionalContents == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpAdditionalContents)
            }

            // SQLite has no boolean type, so the flag is stored as an integer: sent = true binds 1
            // at index 5, false binds 0.
            _tmp = if (entity.sent) 1 else 0
            statement.bindLong(5, _tmp.toLong())

            val _tmpContactJid: String? = entity.contactJid
            if (_tmpContactJid == null) {
                statement.bindNull(6)
            } else {
                statement.bindText(6, _tmpContactJid)
            }

            // messageId is non-null, so index 7 always gets text. Under INSERT OR REPLACE, a new
            // row that clashes with an existing one on a primary or unique key replaces that row.
            val _tmpMessageId: String = entity.messageId
            statement.bindText(7, _tmpMessageId)

            val _tmpMamMessageId: String? = entity.mamMessageId
            if (_tmpMamMessageId == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, _tmpMamMessageId)
            }

            // timestamp is a non-null Long and always binds a number, unlike timestampRead just
            // below, which may be NULL.
            statement.bindLong(9, entity.timestamp)

            val _tmpTimestampRead: Long? = entity.timestampRead
            if (_tmpTimestampRead == null) {
                statement.bindNull(10)
            } else {
                statement.bindLong(10, _tmpTimestampRead)
            }

            // _tmp_1 is reused for every boolean from here on; each use overwrites it just before
            // its own bind.
            _tmp_1 = if (entity.isCallLogType) 1 else 0
            statement.bindLong(11, _tmp_1.toLong())

            val _tmpCallLogCaller: String? = entity.callLogCaller
            if (_tmpCallLogCaller == null) {
                statement.bindNull(12)
            } else {
                statement.bindText(12, _tmpCallLogCaller)
            }

            val _tmpCallLogCallee: String? = entity.callLogCallee
            if (_tmpCallLogCallee == null) {
                statement.bindNull(13)
            } else {
                statement.bindText(13, _tmpCallLogCallee)
            }

            val _tmpCallLogState: String? = entity.callLogState
            if (_tmpCallLogState == null) {
                statement.bindNull(14)
            } else {
                statement.bindText(14, _tmpCallLogState)
            }

            val _tmpCallLogDuration: String? = entity.callLogDuration
            if (_tmpCallLogDuration == null) {
                statement.bindNull(15)
            } else {
                statement.bindText(15, _tmpCallLogDuration)
            }

            val _tmpCallLogTimestamp: Long? = entity.callLogTimestamp
            if (_tmpCallLogTimestamp == null) {
                statement.bindNull(16)
            } else {
                statement.bindLong(16, _tmpCallLogTimestamp)
            }

            // deliveryState is non-null text, bound at index 17 with no NULL case.
            val _tmpDeliveryState: String = entity.deliveryState
            statement.bindText(17, _tmpDeliveryState)

            val _tmpRoomEventType: String? = entity.roomEventType
            if (_tmpRoomEventType == null) {
                statement.bindNull(18)
            } else {
                statement.bindText(18, _tmpRoomEventType)
            }

            // isDeleted is stored as 1 or 0, so a deleted row still exists in the table with this
            // flag set.
            _tmp_1 = if (entity.isDeleted) 1 else 0
            statement.bindLong(19, _tmp_1.toLong())

            val _tmpFileDescriptorFilename: String? = entity.fileDescriptorFilename
            if (_tmpFileDescriptorFilename == null) {
                statement.bindNull(20)
            } else {
                statement.bindText(20, _tmpFileDescriptorFilename)
            }

            val _tmpFileDescriptorFileExtension: String? = entity.fileDescriptorFileExtension
            if (_tmpFileDescriptorFileExtension == null) {
                statement.bindNull(21)
            } else {
                statement.bindText(21, _tmpFileDescriptorFileExtension)
            }

            val _tmpFileDescriptorId: String? = entity.fileDescriptorId
            if (_tmpFileDescriptorId == null) {
                statement.bindNull(22)
            } else {
                statement.bindText(22, _tmpFileDescriptorId)
            }

            val _tmpFileDescriptorOwnerId: String? = entity.fileDescriptorOwnerId
            if (_tmpFileDescriptorOwnerId == null) {
                statement.bindNull(23)
            } else {
                statement.bindText(23, _tmpFileDescriptorOwnerId)
            }

            val _tmpFileDescriptorFile: String? = entity.fileDescriptorFile
            if (_tmpFileDescriptorFile == null) {
                statement.bindNull(24)
            } else {
                statement.bindText(24, _tmpFileDescriptorFile)
            }

            // fileDescriptorFileSize is a nullable Long: NULL when absent, otherwise the number as
            // given, e.g. 2048 binds 2048.
            val _tmpFileDescriptorFileSize: Long? = entity.fileDescriptorFileSize
            if (_tmpFileDescriptorFileSize == null) {
                statement.bindNull(25)
            } else {
                statement.bindLong(25, _tmpFileDescriptorFileSize)
            }

            val _tmpFileDescriptorFileMimeType: String? = entity.fileDescriptorFileMimeType
            if (_tmpFileDescriptorFileMimeType == null) {
                statement.bindNull(26)
            } else {
                statement.bindText(26, _tmpFileDescriptorFileMimeType)
            }

            // The upload flag is stored at index 27 as 1 or 0.
            _tmp_1 = if (entity.isFileDescriptorFileUploaded) 1 else 0
            statement.bindLong(27, _tmp_1.toLong())

            val _tmpFileDescriptorUploadDate: Long? = entity.fileDescriptorUploadDate
            if (_tmpFileDescriptorUploadDate == null) {
                statement.bindNull(28)
            } else {
                statement.bindLong(28, _tmpFileDescriptorUploadDate)
            }

            val _tmpFileDescriptorRegistrationDate: Long? = entity.fileDescriptorRegistrationDate
            if (_tmpFileDescriptorRegistrationDate == null) {
                statement.bindNull(29)
            } else {
                statement.bindLong(29, _tmpFileDescriptorRegistrationDate)
            }

            val _tmpFileDescriptorThumbnail: String? = entity.fileDescriptorThumbnail
            if (_tmpFileDescriptorThumbnail == null) {
                statement.bindNull(30)
            } else {
                statement.bindText(30, _tmpFileDescriptorThumbnail)
            }

            val _tmpFileDescriptorThumbnailFile: String? = entity.fileDescriptorThumbnailFile
            if (_tmpFileDescriptorThumbnailFile == null) {
                statement.bindNull(31)
            } else {
                statement.bindText(31, _tmpFileDescriptorThumbnailFile)
            }

            val _tmpFileDescriptorState: String? = entity.fileDescriptorState
            if (_tmpFileDescriptorState == null) {
                statement.bindNull(32)
            } else {
                statement.bindText(32, _tmpFileDescriptorState)
            }

            _tmp_1 = if (entity.isFileDescriptorAudioMessage) 1 else 0
            statement.bindLong(33, _tmp_1.toLong())

            // SQLiteStatement has no float bind, so the value is widened to Double. 2.5f binds as
            // 2.5, but 0.1f binds as 0.10000000149011612, because widening keeps the float's exact
            // binary value.
            val _tmpFileDescriptorAudioMessageDuration: Float? =
                entity.fileDescriptorAudioMessageDuration
            if (_tmpFileDescriptorAudioMessageDuration == null) {
                statement.bindNull(34)
            } else {
                statement.bindDouble(34, _tmpFileDescriptorAudioMessageDuration.toDouble())
            }

            // The share-location flag binds at index 35, right before the viewers text at 36.
            _tmp_1 = if (entity.isFileDescriptorShareLocation) 1 else 0
            statement.bindLong(35, _tmp_1.toLong())
            val _tmpFileDescriptorViewers: String? = entity.fileDescriptorViewers
            if (_tmpFileDescriptorViewers == null) {
                statement.bindNull(36)
            } else {
                statement.bindText(36, _tmpFileDescriptorViewers)
            }

            // The external-file flag at 37 comes just before its path at 38; the two are separate
            // columns, and either can be set without the other.
            _tmp_1 = if (entity.isExternalFileDescriptor) 1 else 0
            statement.bindLong(37, _tmp_1.toLong())
            val _tmpFileDescriptorExternalPath: String? = entity.fileDescriptorExternalPath
            if (_tmpFileDescriptorExternalPath == null) {
                statement.bindNull(38)
            } else {
                statement.bindText(38, _tmpFileDescriptorExternalPath)
            }
            // The reply timestamp is a nullable Long and binds at index 39.
            val _tmpReplyMessageTimestamp: Long? = entity.replyMessageTimestamp
            if (_tmpReplyMessageTimestamp == null) {
                statement.bindNull(39)
            } else {
                statement.bindLong(39, _tmpReplyMessageTimestamp)
            }
            val _tmpReplyMessageId: String? = entity.replyMessageId
            if (_tmpReplyMessageId == null) {
                statement.bindNull(40)
            } else {
                statement.bindText(40, _tmpReplyMessageId)
            }
            val _tmpReplaceMessageId: String? = entity.replaceMessageId
            if (_tmpReplaceMessageId == null) {
                statement.bindNull(41)
            } else {
                statement.bindText(41, _tmpReplaceMessageId)
            }
            val _tmpReplaceMessageOriginalId: String? = entity.replaceMessageOriginalId
            if (_tmpReplaceMessageOriginalId == null) {
                statement.bindNull(42)
            } else {
                statement.bindText(42, _tmpReplaceMessageOriginalId)
            }
            val _tmpReplaceMessageContent: String? = entity.replaceMessageContent
            if (_tmpReplaceMessageContent == null) {
                statement.bindNull(43)
            } else {
                statement.bindText(43, _tmpReplaceMessageContent)
            }
            // urgency is nullable text at index 44.
            val _tmpUrgency: String? = entity.urgency
            if (_tmpUrgency == null) {
                statement.bindNull(44)
            } else {
                statement.bindText(44, _tmpUrgency)
            }
            val _tmpForwardFromJid: String? = entity.forwardFromJid
            if (_tmpForwardFromJid == null) {
                statement.bindNull(45)
            } else {
                statement.bindText(45, _tmpForwardFromJid)
            }
            val _tmpForwardToJid: String? = entity.forwardToJid
            if (_tmpForwardToJid == null) {
                statement.bindNull(46)
            } else {
                statement.bindText(46, _tmpForwardToJid)
            }
            val _tmpForwardMessageId: String? = entity.forwardMessageId
            if (_tmpForwardMessageId == null) {
                statement.bindNull(47)
            } else {
                statement.bindText(47, _tmpForwardMessageId)
            }
            val _tmpForwardMessageType: String? = entity.forwardMessageType
            if (_tmpForwardMessageType == null) {
                statement.bindNull(48)
            } else {
                statement.bindText(48, _tmpForwardMessageType)
            }
            // isAudioMessage at 49 is a separate column from isFileDescriptorAudioMessage at 33,
            // and each is bound from its own property.
            _tmp_1 = if (entity.isAudioMessage) 1 else 0
            statement.bindLong(49, _tmp_1.toLong())
            // Longitude binds at 50 and latitude at 51, matching the column order; swapping the
            // indices would store the two coordinates crosswise.
            val _tmpGeoLocationLongitude: Double? = entity.geoLocationLongitude
            if (_tmpGeoLocationLongitude == null) {
                statement.bindNull(50)
            } else {
                statement.bindDouble(50, _tmpGeoLocationLongitude)
            }
            val _tmpGeoLocationLatitude: Double? = entity.geoLocationLatitude
            if (_tmpGeoLocationLatitude == null) {
                statement.bindNull(51)
            } else {
                statement.bindDouble(51, _tmpGeoLocationLatitude)
            }
        }

        /**
         * With OR REPLACE, a conflicting row is deleted before the new one goes in, so re-saving a
         * message overwrites all 51 columns, including any the entity leaves null.
         */
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `chat` (`lastUpdate`,`ownerJid`,`content`,`additionalContents`,`sent`,`contactJid`,`messageId`,`mamMessageId`,`timestamp`,`timestampRead`,`isCallLogType`,`callLogCaller`,`callLogCallee`,`callLogState`,`callLogDuration`,`callLogTimestamp`,`deliveryState`,`roomEventType`,`isDeleted`,`fileDescriptorFilename`,`fileDescriptorFileExtension`,`fileDescriptorId`,`fileDescriptorOwnerId`,`fileDescriptorFile`,`fileDescriptorFileSize`,`fileDescriptorFileMimeType`,`isFileDescriptorFileUploaded`,`fileDescriptorUploadDate`,`fileDescriptorRegistrationDate`,`fileDescriptorThumbnail`,`fileDescriptorThumbnailFile`,`fileDescriptorState`,`isFileDescriptorAudioMessage`,`fileDescriptorAudioMessageDuration`,`isFileDescriptorShareLocation`,`fileDescriptorViewers`,`isExternalFileDescriptor`,`fileDescriptorExternalPath`,`replyMessageTimestamp`,`replyMessageId`,`replaceMessageId`,`replaceMessageOriginalId`,`replaceMessageContent`,`urgency`,`forwardFromJid`,`forwardToJid`,`forwardMessageId`,`forwardMessageType`,`isAudioMessage`,`geoLocationLongitude`,`geoLocationLatitude`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
    }

    class ConversationInsertionAdapter : EntityInsertAdapter<ConversationDataSource>() {

        /**
         * Fills the 24 conversation columns. _tmp is reassigned for each boolean and only holds
         * the latest 1 or 0.
         */
        override fun bind(statement: SQLiteStatement, entity: ConversationDataSource) {
            var _tmp: Int
            val _tmpJid: String = entity.jid
            // jid is non-null and takes index 1; peerId after it may be NULL.
            statement.bindText(1, _tmpJid)
            val _tmpPeerId: String? = entity.peerId
            if (_tmpPeerId == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, _tmpPeerId)
            }
            val _tmpId: String = entity.id
            statement.bindText(3, _tmpId)
            statement.bindLong(4, entity.lastUpdate)
            // unreadMsgNb is an Int widened with toLong(), e.g. 7 binds as 7L. The full Int range
            // fits, negative values included.
            statement.bindLong(5, entity.unreadMsgNb.toLong())
            val _tmpName: String? = entity.name
            if (_tmpName == null) {
                statement.bindNull(6)
            } else {
                statement.bindText(6, _tmpName)
            }
            val _tmpTopic: String? = entity.topic
            if (_tmpTopic == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, _tmpTopic)
            }
            val _tmpType: String? = entity.type
            if (_tmpType == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, _tmpType)
            }
            _tmp = if (entity.muted) 1 else 0
            statement.bindLong(9, _tmp.toLong())
            // creationTimestamp is a non-null Long bound directly.
            statement.bindLong(10, entity.creationTimestamp)
            val _tmpLastMessageContent: String? = entity.lastMessageContent
            if (_tmpLastMessageContent == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, _tmpLastMessageContent)
            }
            val _tmpLastMessageSenderJid: String? = entity.lastMessageSenderJid
            if (_tmpLastMessageSenderJid == null) {
                statement.bindNull(12)
            } else {
                statement.bindText(12, _tmpLastMessageSenderJid)
            }
            // lastMessageTimestamp is non-null, so a conversation row always carries a number
            // here, even when the last-message text fields are NULL.
            statement.bindLong(13, entity.lastMessageTimestamp)
            _tmp = if (entity.lastMessageSent) 1 else 0
            statement.bindLong(14, _tmp.toLong())
            _tmp = if (entity.lastMessageIsAudioMessage) 1 else 0
            statement.bindLong(15, _tmp.toLong())
            _tmp = if (entity.lastMessageIsLocation) 1 else 0
            statement.bindLong(16, _tmp.toLong())
            val _tmpLastMessageReplace: String? = entity.lastMessageReplace
            if (_tmpLastMessageReplace == null) {
                statement.bindNull(17)
            } else {
                statement.bindText(17, _tmpLastMessageReplace)
            }
            val _tmpLastMessageEventName: String? = entity.lastMessageEventName
            if (_tmpLastMessageEventName == null) {
                statement.bindNull(18)
            } else {
                statement.bindText(18, _tmpLastMessageEventName)
            }
            val _tmpLastMessageForwardFrom: String? = entity.lastMessageForwardFrom
            if (_tmpLastMessageForwardFrom == null) {
                statement.bindNull(19)
            } else {
                statement.bindText(19, _tmpLastMessageForwardFrom)
            }
            _tmp = if (entity.lastMessageIsImageType) 1 else 0
            // Index 20 is lastMessageIsImageType, bound as 1 or 0 like the other flags.
            statement.bindLong(
                20,
                _tmp.toLong()
            )
            val _tmpLastMessageCallState: String? = entity.lastMessageCallState
            if (_tmpLastMessageCallState == null) {
                statement.bindNull(21)
            } else {
                statement.bindText(21, _tmpLastMessageCallState)
            }
            // bindLong takes the property as is, so lastMessageCallDuration is a non-null Long; a
            // call state may be NULL while the duration is still a number.
            statement.bindLong(22,
                entity.lastMessageCallDuration
            )
            // The last two columns, 23 and 24, are both flags stored as 1 or 0.
            _tmp = if (entity.isWebinar) 1 else 0
            statement.bindLong(23, _tmp.toLong())
            _tmp = if (entity.isLastMessagePinCreateEvent) 1 else 0
            statement.bindLong(24, _tmp.toLong())
        }

        /**
         * 24 columns and 24 placeholders; OR REPLACE overwrites a conversation row that clashes on
         * a primary or unique key.
         */
        override fun createQuery(): String = "INSERT OR REPLACE INTO `conversation` (`jid`,`peerId`,`id`,`lastUpdate`,`unreadMsgNb`,`name`,`topic`,`type`,`muted`,`creationTimestamp`,`lastMessageContent`,`lastMessageSenderJid`,`lastMessageTimestamp`,`lastMessageSent`,`lastMessageIsAudioMessage`,`lastMessageIsLocation`,`lastMessageReplace`,`lastMessageEventName`,`lastMessageForwardFrom`,`lastMessageIsImageType`,`lastMessageCallState`,`lastMessageCallDuration`,`isWebinar`,`isLastMessagePinCreateEvent`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
    }

    /**
     * The binder fills id before jid, matching the column list in createQuery(). Reordering the assignments
     * without reordering the indices would not matter, but changing an index would.
     */
    class RoomContactInsertionAdapter : EntityInsertAdapter<RoomContactDataSource>() {

        /**
         * Declares its locals first, then assigns each exactly once in bind order; Kotlin rejects
         * at compile time any val that is read before it is assigned.
         */
        override fun bind(statement: SQLiteStatement, entity: RoomContactDataSource) {
            val _tmpJid: String
            val _tmpStatus: String?
            val _tmpId: String
            val _tmpRole: String?
            val _tmpInvitingUserId: String?
            val _tmpLastUpdate: Long
            val _tmpId_1: String
            _tmpId = entity.id
            statement.bindText(1,_tmpId)
            _tmpJid = entity.jid
            statement.bindText(2, _tmpJid)
            _tmpLastUpdate = entity.lastUpdate
            statement.bindLong(3, _tmpLastUpdate)
            _tmpStatus = entity.status
            if (_tmpStatus == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpStatus)
            }
            _tmpRole = entity.role
            if (_tmpRole == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, _tmpRole)
            }
            _tmpInvitingUserId = entity.invitingUserId
            if (_tmpInvitingUserId == null) {
                statement.bindNull(6)
            } else {
                statement.bindText(6, _tmpInvitingUserId)
            }
            // _tmpId_1 holds roomId, not the row's id. It binds the last column, index 7, as
            // non-null text.
            _tmpId_1 = entity.roomId
            statement.bindText(7, _tmpId_1)
        }

        /**
         * OR REPLACE applies, so a roomContact row that clashes on a primary or unique key is
         * replaced.
         */
        override fun createQuery(): String = "INSERT OR REPLACE INTO `roomContact` (`id`,`jid`,`lastUpdate`,`status`,`role`,`invitingUserId`,`roomId`) VALUES (?,?,?,?,?,?,?)"
    }

    class FavoriteInsertionAdapter : EntityInsertAdapter<FavoriteDataSource>() {
        /**
         * All five values are non-null, so there is no bindNull branch.
         */
        override fun bind(statement: SQLiteStatement, entity: FavoriteDataSource) {
            val _tmpId: String
            val _tmp: Long
            val _tmpPeerId: String
            val _tmpType: String
            _tmpId = entity.id
            statement.bindText(1,_tmpId)
            _tmp = entity.lastUpdate
            statement.bindLong(2, _tmp)
            _tmpPeerId = entity.peerId
            statement.bindText(3, _tmpPeerId)
            _tmpType = entity.type
            statement.bindText(4, _tmpType)
            // position is an Int widened to Long at index 5, e.g. 3 binds as 3L.
            statement.bindLong(5, entity.position.toLong())
        }

        /**
         * OR REPLACE means saving the same favorite again overwrites its position and type.
         */
        override fun createQuery(): String = "INSERT OR REPLACE INTO `favorite` (`id`,`lastUpdate`,`peerId`,`type`,`position`) VALUES (?,?,?,?,?)"
    }

    class RecentResearchInsertionAdapter : EntityInsertAdapter<RecentResearch>() {
        /**
         * id binds as given, 0 included; the SQL in createQuery() decides what 0 becomes.
         */
        override fun bind(statement: SQLiteStatement, entity: RecentResearch) {
            statement.bindLong(1, entity.id)
            statement.bindText(2, entity.research)
        }

        /**
         * nullif(?, 0) yields NULL when the bound id is 0 and the id otherwise: 0 becomes NULL, 12
         * stays 12. OR ABORT makes a conflicting insert fail with a constraint error instead of
         * replacing the row as the other adapters do.
         */
        override fun createQuery(): String = "INSERT OR ABORT INTO `recent_research` (`id`,`research`) VALUES (nullif(?, 0),?)"
    }

    class RoomInsertionAdapter : EntityInsertAdapter<RoomDataSource>() {
        /**
         * Fills 15 columns. Only customData, autoRegisterType and containerId have a NULL branch;
         * every other value is non-null.
         */
        override fun bind(statement: SQLiteStatement, entity: RoomDataSource) {
            val _tmp: Long
            val _tmpId: String
            val _tmpTopic: String
            val _tmpName: String
            val _tmpJid: String
            val _tmpConferenceOptions: String

            _tmpId = entity.id
            statement.bindText(1,_tmpId)
            _tmp = entity.lastUpdate
            statement.bindLong(2, _tmp)
            _tmpTopic = entity.topic
            statement.bindText(3, _tmpTopic)
            _tmpName = entity.name
            statement.bindText(4, _tmpName)
            _tmpJid = entity.jid
            statement.bindText(5, _tmpJid)
            val _tmpCustomData: String? = entity.customData
            if (_tmpCustomData == null) {
                statement.bindNull(6)
            } else {
                statement.bindText(6, _tmpCustomData)
            }
            val _tmpLastAvatarUpdateDate: String = entity.lastAvatarUpdateDate
            statement.bindText(7, _tmpLastAvatarUpdateDate)
            // The flag binds inline as 1L or 0L instead of through a temporary Int; the stored
            // value is the same as in the other adapters.
            statement.bindLong(8, if (entity.active) 1L else 0L)
            val _tmpAutoRegisterType: String? = entity.autoRegisterType
            if (_tmpAutoRegisterType == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, _tmpAutoRegisterType)
            }
            val _tmpCreatorId: String = entity.creatorId
            statement.bindText(10, _tmpCreatorId)
            val _tmpContainerId: String? = entity.containerId
            if (_tmpContainerId == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, _tmpContainerId)
            }
            // tags and conferenceOptions are non-null and each is stored as one text value.
            val _tmpTags: String = entity.tags
            statement.bindText(12, _tmpTags)
            _tmpConferenceOptions = entity.conferenceOptions
            statement.bindText(13, _tmpConferenceOptions)
            statement.bindLong(14, if (entity.isOwnedByGroup) 1L else 0L)
            statement.bindLong(15, if (entity.isOwnedByRoomAdmin) 1L else 0L)
        }

        /**
         * OR REPLACE overwrites a room row that clashes on a primary or unique key, including all
         * 15 columns.
         */
        override fun createQuery(): String = "INSERT OR REPLACE INTO `room` (`id`,`lastUpdate`,`topic`,`name`,`jid`,`customData`,`lastAvatarUpdateDate`,`active`,`autoRegisterType`,`creatorId`,`containerId`,`tags`,`conferenceOptions`,`isOwnedByGroup`,`isOwnedByRoomAdmin`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
    }

    class ContainerInsertionAdapter : EntityInsertAdapter<ContainerDataSource>() {
        /**
         * Five columns; only description may be NULL.
         */
        override fun bind(statement: SQLiteStatement, entity: ContainerDataSource) {
            val _tmp: Long
            val _tmpId: String
            val _tmpName: String
            val _tmpDescription: String?
            _tmpId = entity.id
            statement.bindText(1,_tmpId)
            _tmp = entity.lastUpdate
            statement.bindLong(2, _tmp)
            _tmpName = entity.name
            statement.bindText(3, _tmpName)
            _tmpDescription = entity.description
            if (_tmpDescription == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpDescription)
            }
            // rooms is one non-null String bound as text at index 5.
            val _tmpRooms: String = entity.rooms
            statement.bindText(5, _tmpRooms)
        }

        /**
         * Replaces a container row that clashes on a primary or unique key; getDatabaseHelper
         * watches this table, so such writes make its Flow emit again.
         */
        override fun createQuery(): String = "INSERT OR REPLACE INTO `container` (`id`,`lastUpdate`,`name`,`description`,`rooms`) VALUES (?,?,?,?,?)"
    }

    class AmplitudeInsertionAdapter : EntityInsertAdapter<Amplitude>() {
        /**
         * bindText takes a non-null String, so both fields are non-null and there is no NULL
         * branch.
         */
        override fun bind(statement: SQLiteStatement, entity: Amplitude) {
            statement.bindText(1, entity.fileDescriptorId)
            statement.bindText(2, entity.amplitude)
        }

        /**
         * Two columns with OR REPLACE, so a second insert that clashes on a primary or unique key
         * replaces the stored value.
         */
        override fun createQuery(): String = "INSERT OR REPLACE INTO `amplitude` (`fileDescriptorId`,`amplitude`) VALUES (?,?)"
    }

    class ContactInsertionAdapter : EntityInsertAdapter<ContactDataSource>() {

        /**
         * Fills 54 placeholders. The _tmp_N numbers do not follow index order (_tmp_16 binds index
         * 41), so match columns by the index argument, not by the variable name.
         */
        override fun bind(statement: SQLiteStatement, entity: ContactDataSource) {
            val _tmp: Long
            var _tmp_1: Int
            val _tmpId: String
            val _tmp_2: Int
            val _tmpFileReceptionPolicy: String

            _tmpId = entity.id
            statement.bindText(1,_tmpId)
            _tmp = entity.lastUpdate
            statement.bindLong(2, _tmp)
            // isRoster and showPresence take indices 3 and 4 as 1 or 0.
            _tmp_1 = if (entity.isRoster) 1 else 0
            statement.bindLong(3, _tmp_1.toLong())
            _tmp_2 = if (entity.showPresence) 1 else 0
            statement.bindLong(4, _tmp_2.toLong())
            // In this table jid is nullable and binds NULL when absent.
            val _tmpJid: String? = entity.jid
            if (_tmpJid == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, _tmpJid)
            }
            val _tmpCountry: String? = entity.country
            if (_tmpCountry == null) {
                statement.bindNull(6)
            } else {
                statement.bindText(6, _tmpCountry)
            }
            val _tmpLanguage: String? = entity.language
            if (_tmpLanguage == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, _tmpLanguage)
            }
            val _tmpLoginEmail: String? = entity.loginEmail
            if (_tmpLoginEmail == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, _tmpLoginEmail)
            }
            val _tmpJidTel: String? = entity.jidTel
            if (_tmpJidTel == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, _tmpJidTel)
            }
            // type is non-null text at index 10; it sits among nullable columns but has no NULL
            // branch.
            val _tmpType: String = entity.type
            statement.bindText(10, _tmpType)
            _tmp_1 = if (entity.isTv) 1 else 0
            statement.bindLong(11, _tmp_1.toLong())
            val _tmpFirstName: String? = entity.firstName
            if (_tmpFirstName == null) {
                statement.bindNull(12)
            } else {
                statement.bindText(12, _tmpFirstName)
            }
            val _tmpLastName: String? = entity.lastName
            if (_tmpLastName == null) {
                statement.bindNull(13)
            } else {
                statement.bindText(13, _tmpLastName)
            }
            val _tmpPbxDisplayName: String? = entity.pbxDisplayName
            if (_tmpPbxDisplayName == null) {
                statement.bindNull(14)
            } else {
                statement.bindText(14, _tmpPbxDisplayName)
            }
            val _tmpCompanyName: String? = entity.companyName
            if (_tmpCompanyName == null) {
                statement.bindNull(15)
            } else {
                statement.bindText(15, _tmpCompanyName)
            }
            val _tmpCompanyNameOfGuest: String? = entity.companyNameOfGuest
            if (_tmpCompanyNameOfGuest == null) {
                statement.bindNull(16)
            } else {
                statement.bindText(16, _tmpCompanyNameOfGuest)
            }
            val _tmpJobTitle: String? = entity.jobTitle
            if (_tmpJobTitle == null) {
                statement.bindNull(17)
            } else {
                statement.bindText(17, _tmpJobTitle)
            }
            val _tmpTitle: String? = entity.title
            if (_tmpTitle == null) {
                statement.bindNull(18)
            } else {
                statement.bindText(18, _tmpTitle)
            }
            val _tmpNickname: String? = entity.nickname
            if (_tmpNickname == null) {
                statement.bindNull(19)
            } else {
                statement.bindText(19, _tmpNickname)
            }
            val _tmpPersonalPhoneNumber: String? = entity.personalPhoneNumber
            if (_tmpPersonalPhoneNumber == null) {
                statement.bindNull(20)
            } else {
                statement.bindText(20, _tmpPersonalPhoneNumber)
            }
            val _tmpMobilePhoneNumber: String? = entity.mobilePhoneNumber
            if (_tmpMobilePhoneNumber == null) {
                statement.bindNull(21)
            } else {
                statement.bindText(21, _tmpMobilePhoneNumber)
            }
            val _tmpOfficePhoneNumber: String? = entity.officePhoneNumber
            if (_tmpOfficePhoneNumber == null) {
                statement.bindNull(22)
            } else {
                statement.bindText(22, _tmpOfficePhoneNumber)
            }
            val _tmpWorkPhoneNumber: String? = entity.workPhoneNumber
            if (_tmpWorkPhoneNumber == null) {
                statement.bindNull(23)
            } else {
                statement.bindText(23, _tmpWorkPhoneNumber)
            }
            val _tmpPersonalMobilePhoneNumber: String? = entity.personalMobilePhoneNumber
            if (_tmpPersonalMobilePhoneNumber == null) {
                statement.bindNull(24)
            } else {
                statement.bindText(24, _tmpPersonalMobilePhoneNumber)
            }
            val _tmpEmailAddress: String? = entity.emailAddress
            if (_tmpEmailAddress == null) {
                statement.bindNull(25)
            } else {
                statement.bindText(25, _tmpEmailAddress)
            }
            val _tmpCompanyId: String? = entity.companyId
            if (_tmpCompanyId == null) {
                statement.bindNull(26)
            } else {
                statement.bindText(26, _tmpCompanyId)
            }
            val _tmpLastAvatarUpdateDate: String? = entity.lastAvatarUpdateDate
            if (_tmpLastAvatarUpdateDate == null) {
                statement.bindNull(27)
            } else {
                statement.bindText(27, _tmpLastAvatarUpdateDate)
            }
            // isGuest, isInitialized and isTerminated take indices 28 to 30 as 1 or 0, all through
            // the same reused _tmp_1.
            _tmp_1 = if (entity.isGuest) 1 else 0
            statement.bindLong(28, _tmp_1.toLong())
            _tmp_1 = if (entity.isInitialized) 1 else 0
            statement.bindLong(29, _tmp_1.toLong())
            _tmp_1 = if (entity.isTerminated) 1 else 0
            statement.bindLong(30, _tmp_1.toLong())
            val _tmpVisibility: String? = entity.visibility
            if (_tmpVisibility == null) {
                statement.bindNull(31)
            } else {
                statement.bindText(31, _tmpVisibility)
            }
            val _tmpRainbowSupportBotAvatarId: String? = entity.rainbowSupportBotAvatarId
            if (_tmpRainbowSupportBotAvatarId == null) {
                statement.bindNull(32)
            } else {
                statement.bindText(32, _tmpRainbowSupportBotAvatarId)
            }
            // tag0 to tag4 fill indices 33 to 37 in order, each NULL when absent.
            val _tmpTag0: String? = entity.tag0
            if (_tmpTag0 == null) {
                statement.bindNull(33)
            } else {
                statement.bindText(33, _tmpTag0)
            }
            val _tmpTag1: String? = entity.tag1
            if (_tmpTag1 == null) {
                statement.bindNull(34)
            } else {
                statement.bindText(34, _tmpTag1)
            }
            val _tmpTag2: String? = entity.tag2
            if (_tmpTag2 == null) {
                statement.bindNull(35)
            } else {
                statement.bindText(35, _tmpTag2)
            }
            val _tmpTag3: String? = entity.tag3
            if (_tmpTag3 == null) {
                statement.bindNull(36)
            } else {
                statement.bindText(36, _tmpTag3)
            }
            val _tmpTag4: String? = entity.tag4
            if (_tmpTag4 == null) {
                statement.bindNull(37)
            } else {
                statement.bindText(37, _tmpTag4)
            }
            // From here each boolean has its own val, but the stored values are still 1 or 0, at
            // indices 38 to 53.
            val _tmp_3: Int = if (entity.isUserNameCustomisationAllowed) 1 else 0
            statement.bindLong(38, _tmp_3.toLong())
            val _tmp_4: Int = if (entity.isFileSharingAllowed) 1 else 0
            statement.bindLong(39, _tmp_4.toLong())
            val _tmp_5: Int = if (entity.useSpeakingTimeCustomisationAllowed) 1 else 0
            statement.bindLong(40, _tmp_5.toLong())
            val _tmp_16: Int = if (entity.isChangeTelephonyCustomisationAllowed) 1 else 0
            statement.bindLong(41, _tmp_16.toLong())
            val _tmp_17: Int = if (entity.isGifAllowed) 1 else 0
            statement.bindLong(42, _tmp_17.toLong())
            val _tmp_18: Int = if (entity.isChangeSettingsCustomisationAllowed) 1 else 0
            statement.bindLong(43, _tmp_18.toLong())
            val _tmp_19: Int = if (entity.isOverridePresenceCustomisationAllowed) 1 else 0
            statement.bindLong(44, _tmp_19.toLong())
            val _tmp_6: Int = if (entity.isFileStorageCustomisationAllowed) 1 else 0
            statement.bindLong(45, _tmp_6.toLong())
            val _tmp_7: Int = if (entity.isUserProfileCustomisationAllowed) 1 else 0
            statement.bindLong(46, _tmp_7.toLong())
            val _tmp_8: Int = if (entity.isInstantMessagesCustomisationAllowed) 1 else 0
            statement.bindLong(47, _tmp_8.toLong())
            val _tmp_9: Int = if (entity.useWebRTCAudioCustomisationAllowed) 1 else 0
            statement.bindLong(48, _tmp_9.toLong())
            val _tmp_10: Int = if (entity.useWebRTCVideoCustomisationAllowed) 1 else 0
            statement.bindLong(49, _tmp_10.toLong())
            val _tmp_11: Int = if (entity.useScreenSharingCustomisationAllowed) 1 else 0
            statement.bindLong(50, _tmp_11.toLong())
            val _tmp_12: Int = if (entity.useChannelCustomisationAllowed) 1 else 0
            statement.bindLong(51, _tmp_12.toLong())
            val _tmp_13: Int = if (entity.useRoomCustomisationAllowed) 1 else 0
            statement.bindLong(52, _tmp_13.toLong())
            val _tmp_14: Int = if (entity.isUseNotesCustomisationAllowed) 1 else 0
            statement.bindLong(53, _tmp_14.toLong())
            // The enum's name is stored at index 54. Renaming a constant changes the text written
            // from then on, while rows written before keep the old name.
            val _tmp_15: FileReceptionPolicy = entity.fileReceptionPolicy
            _tmpFileReceptionPolicy = _tmp_15.name
            statement.bindText(54, _tmpFileReceptionPolicy)
        }

        /**
         * There are 54 placeholders, one per column. Adding a column needs a new "?" here and a
         * matching bind in bind().
         */
        override fun createQuery(): String = "INSERT OR REPLACE INTO `contact` (`id`,`lastUpdate`,`isRoster`,`showPresence`,`jid`,`country`,`language`,`loginEmail`,`jidTel`,`type`,`isTv`,`firstName`,`lastName`,`pbxDisplayName`,`companyName`,`companyNameOfGuest`,`jobTitle`,`title`,`nickname`,`personalPhoneNumber`,`mobilePhoneNumber`,`officePhoneNumber`,`workPhoneNumber`,`personalMobilePhoneNumber`,`emailAddress`,`companyId`,`lastAvatarUpdateDate`,`isGuest`,`isInitialized`,`isTerminated`,`visibility`,`rainbowSupportBotAvatarId`,`tag0`,`tag1`,`tag2`,`tag3`,`tag4`,`isUserNameCustomisationAllowed`,`isFileSharingAllowed`,`useSpeakingTimeCustomisationAllowed`,`isChangeTelephonyCustomisationAllowed`,`isGifAllowed`,`isChangeSettingsCustomisationAllowed`,`isOverridePresenceCustomisationAllowed`,`isFileStorageCustomisationAllowed`,`isUserProfileCustomisationAllowed`,`isInstantMessagesCustomisationAllowed`,`useWebRTCAudioCustomisationAllowed`,`useWebRTCVideoCustomisationAllowed`,`useScreenSharingCustomisationAllowed`,`useChannelCustomisationAllowed`,`useRoomCustomisationAllowed`,`isUseNotesCustomisationAllowed`,`fileReceptionPolicy`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
    }
}
