/*
 * Builds, removes and checks the schema of a Room database with eleven app tables, from contact to
 * telephony_keys. createAllTables runs one CREATE TABLE IF NOT EXISTS statement per table and then
 * records an identity hash in room_master_table. dropAllTables removes the same eleven tables.
 * onValidateSchema rebuilds the expected shape of each table and compares it with what it reads
 * back from the open connection, stopping at the first table that differs. The only shared state
 * is db, which onOpen hands the connection to. The three descriptions must change together: a
 * column added to one CREATE statement needs a matching TableInfo.Column entry, a new table needs
 * a DROP line, and any schema change needs a new identity hash in both places it appears.
 */
package app.chat

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.torvitec.infra.database.Database_Impl

// Creates, drops and validates the tables of the local database.
class DatabaseSchemaDelegate(
    val db: Database_Impl
) : RoomOpenDelegate(41, "61614668844faacbcb0f0e3f1288076a", "f0debaba884e556a519d31f3e288dbaf") {

    /**
     * Every statement uses IF NOT EXISTS, so a table that already exists is left as it is, even if
     * its columns differ from the statement here. Such drift is caught only by onValidateSchema,
     * not here. The statements run in order on the given connection, and a statement that throws
     * leaves the method before the later tables are created.
     */
    override fun createAllTables(connection: SQLiteConnection) {
        // contact is keyed by the single TEXT column id. Its many INTEGER columns are NOT NULL, so
        // every insert must give them a value, while the name, phone and tag columns are nullable
        // TEXT. The column list, types and NOT NULL marks here must match the contactColumns
        // entries in onValidateSchema one for one.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `contact` (`id` TEXT NOT NULL, `lastUpdate` INTEGER NOT NULL," +
                    " `isRoster` INTEGER NOT NULL, `showPresence` INTEGER NOT NULL, `jid` TEXT, `country` TEXT," +
                    " `language` TEXT, `loginEmail` TEXT, `jidTel` TEXT, `type` TEXT NOT NULL, `isTv` INTEGER NOT NULL," +
                    " `firstName` TEXT, `lastName` TEXT, `pbxDisplayName` TEXT, `companyName` TEXT," +
                    " `companyNameOfGuest` TEXT, `jobTitle` TEXT, `title` TEXT, `nickname` TEXT," +
                    " `personalPhoneNumber` TEXT, `mobilePhoneNumber` TEXT, `officePhoneNumber` TEXT," +
                    " `workPhoneNumber` TEXT, `personalMobilePhoneNumber` TEXT, `emailAddress` TEXT," +
                    " `companyId` TEXT, `lastAvatarUpdateDate` TEXT, `isGuest` INTEGER NOT NULL," +
                    " `isInitialized` INTEGER NOT NULL, `isTerminated` INTEGER NOT NULL, `visibility` TEXT," +
                    " `rainbowSupportBotAvatarId` TEXT, `tag0` TEXT, `tag1` TEXT, `tag2` TEXT, `tag3` TEXT," +
                    " `tag4` TEXT, `isUserNameCustomisationAllowed` INTEGER NOT NULL," +
                    " `isFileSharingAllowed` INTEGER NOT NULL," +
                    " `useSpeakingTimeCustomisationAllowed` INTEGER NOT NULL," +
                    " `isChangeTelephonyCustomisationAllowed` INTEGER NOT NULL, `isGifAllowed` INTEGER NOT NULL," +
                    " `isChangeSettingsCustomisationAllowed` INTEGER NOT NULL," +
                    " `isOverridePresenceCustomisationAllowed` INTEGER NOT NULL," +
                    " `isFileStorageCustomisationAllowed` INTEGER NOT NULL," +
                    " `isUserProfileCustomisationAllowed` INTEGER NOT NULL," +
                    " `isInstantMessagesCustomisationAllowed` INTEGER NOT NULL," +
                    " `useWebRTCAudioCustomisationAllowed` INTEGER NOT NULL," +
                    " `useWebRTCVideoCustomisationAllowed` INTEGER NOT NULL," +
                    " `useScreenSharingCustomisationAllowed` INTEGER NOT NULL," +
                    " `useChannelCustomisationAllowed` INTEGER NOT NULL," +
                    " `useRoomCustomisationAllowed` INTEGER NOT NULL," +
                    " `isUseNotesCustomisationAllowed` INTEGER NOT NULL, " +
                    "`fileReceptionPolicy` TEXT NOT NULL, PRIMARY KEY(`id`))"
        )

        // roomContact has a composite key of id and roomId, so the same id may appear once per
        // roomId. For example, rows ("u1", "r1") and ("u1", "r2") can both exist, while a second
        // ("u1", "r1") conflicts with the first. Both key columns are NOT NULL.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `roomContact` (`id` TEXT NOT NULL, `jid` TEXT NOT NULL," +
                    " `lastUpdate` INTEGER NOT NULL, `status` TEXT, `role` TEXT, `invitingUserId` TEXT," +
                    " `roomId` TEXT NOT NULL, PRIMARY KEY(`id`, `roomId`))"
        )

        // In room, only customData, autoRegisterType and containerId accept NULL. Every other
        // column, including topic, name, jid, lastAvatarUpdateDate, creatorId, tags and
        // conferenceOptions, must be given a value on insert.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `room` (`id` TEXT NOT NULL, `lastUpdate` INTEGER NOT NULL, `topic` TEXT NOT NULL," +
                    " `name` TEXT NOT NULL, `jid` TEXT NOT NULL, `customData` TEXT," +
                    " `lastAvatarUpdateDate` TEXT NOT NULL, `active` INTEGER NOT NULL, `autoRegisterType` TEXT," +
                    " `creatorId` TEXT NOT NULL, `containerId` TEXT, `tags` TEXT NOT NULL, `conferenceOptions` TEXT NOT NULL," +
                    " `isOwnedByGroup` INTEGER NOT NULL, `isOwnedByRoomAdmin` INTEGER NOT NULL, PRIMARY KEY(`id`))"
        )

        // conversation is keyed by jid, not by id. id is NOT NULL but has no uniqueness, so two
        // rows may share an id while each jid appears at most once. The lastMessage INTEGER
        // columns are NOT NULL, so an insert must supply them; the lastMessage TEXT columns may be
        // NULL.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `conversation` (`jid` TEXT NOT NULL, `peerId` TEXT," +
                    " `id` TEXT NOT NULL, `lastUpdate` INTEGER NOT NULL, `unreadMsgNb` INTEGER NOT NULL," +
                    " `name` TEXT, `topic` TEXT, `type` TEXT, `muted` INTEGER NOT NULL," +
                    " `creationTimestamp` INTEGER NOT NULL, `lastMessageContent` TEXT," +
                    " `lastMessageSenderJid` TEXT, `lastMessageTimestamp` INTEGER NOT NULL," +
                    " `lastMessageSent` INTEGER NOT NULL, `lastMessageIsAudioMessage` INTEGER NOT NULL," +
                    " `lastMessageIsLocation` INTEGER NOT NULL, `lastMessageReplace` TEXT," +
                    " `lastMessageEventName` TEXT, `lastMessageForwardFrom` TEXT," +
                    " `lastMessageIsImageType` INTEGER NOT NULL, `lastMessageCallState` TEXT," +
                    " `lastMessageCallDuration` INTEGER NOT NULL, `isWebinar` INTEGER NOT NULL," +
                    " `isLastMessagePinCreateEvent` INTEGER NOT NULL, PRIMARY KEY(`jid`))"
        )

        // chat is keyed by messageId. mamMessageId is a separate nullable column with no
        // uniqueness, so only messageId decides whether an insert conflicts with an existing row.
        // REAL is used only for fileDescriptorAudioMessageDuration, geoLocationLongitude and
        // geoLocationLatitude. callLogDuration is TEXT here, while lastMessageCallDuration in
        // conversation is INTEGER.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `chat` (`lastUpdate` INTEGER NOT NULL, `ownerJid` TEXT," +
                    " `content` TEXT, `additionalContents` TEXT," +
                    " `sent` INTEGER NOT NULL, `contactJid` TEXT, `messageId` TEXT NOT NULL," +
                    " `mamMessageId` TEXT, `timestamp` INTEGER NOT NULL," +
                    " `timestampRead` INTEGER, `isCallLogType` INTEGER NOT NULL, `callLogCaller` TEXT," +
                    " `callLogCallee` TEXT, `callLogState` TEXT, `callLogDuration` TEXT," +
                    " `callLogTimestamp` INTEGER, `deliveryState` TEXT NOT NULL, `roomEventType` TEXT," +
                    " `isDeleted` INTEGER NOT NULL, `fileDescriptorFilename` TEXT, `fileDescriptorFileExtension` TEXT," +
                    " `fileDescriptorId` TEXT, `fileDescriptorOwnerId` TEXT, `fileDescriptorFile` TEXT, `fileDescriptorFileSize` INTEGER," +
                    " `fileDescriptorFileMimeType` TEXT, `isFileDescriptorFileUploaded` INTEGER NOT NULL," +
                    " `fileDescriptorUploadDate` INTEGER, `fileDescriptorRegistrationDate` INTEGER," +
                    " `fileDescriptorThumbnail` TEXT, `fileDescriptorThumbnailFile` TEXT, `fileDescriptorState` TEXT," +
                    " `isFileDescriptorAudioMessage` INTEGER NOT NULL, `fileDescriptorAudioMessageDuration` REAL," +
                    " `isFileDescriptorShareLocation` INTEGER NOT NULL, `fileDescriptorViewers` TEXT," +
                    " `isExternalFileDescriptor` INTEGER NOT NULL, `fileDescriptorExternalPath` TEXT," +
                    " `replyMessageTimestamp` INTEGER, `replyMessageId` TEXT, `replaceMessageId` TEXT," +
                    " `replaceMessageOriginalId` TEXT, `replaceMessageContent` TEXT, `urgency` TEXT," +
                    " `forwardFromJid` TEXT, `forwardToJid` TEXT, `forwardMessageId` TEXT, `forwardMessageType` TEXT," +
                    " `isAudioMessage` INTEGER NOT NULL, `geoLocationLongitude` REAL," +
                    " `geoLocationLatitude` REAL, PRIMARY KEY(`messageId`))"
        )

        // favorite has no unique index on peerId or position, so only id keeps two rows from being
        // duplicates. All five columns are NOT NULL.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `favorite` (`id` TEXT NOT NULL, `lastUpdate` INTEGER NOT NULL," +
                    " `peerId` TEXT NOT NULL, `type` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`id`))"
        )

        // container stores rooms in one NOT NULL TEXT column and declares no foreign key to room,
        // so SQLite does not check that column against the room table.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `container` (`id` TEXT NOT NULL, `lastUpdate` INTEGER NOT NULL," +
                    " `name` TEXT NOT NULL, `description` TEXT, `rooms` TEXT NOT NULL, PRIMARY KEY(`id`))"
        )

        // recent_research is the only one of the eleven app tables with an integer key. INTEGER
        // PRIMARY KEY makes id an alias of the SQLite rowid, and AUTOINCREMENT stops the ids of
        // deleted rows from being handed out again, with SQLite keeping the counter in its
        // sqlite_sequence table. Omitting id on insert lets SQLite pick the next value.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `recent_research` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `research` TEXT NOT NULL)"
        )

        // task is keyed by id. The columns conversationJid, roomId, peerId, peerJid and messageId
        // are nullable TEXT with no foreign keys, so SQLite does not check that the rows they name
        // exist. messageTimestamp and creationDate are nullable INTEGERs. done, personalTask,
        // needSynchronisation, fileDescriptorUploaded, messageDeleted and messageMarkdown are NOT
        // NULL.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `task` (`id` TEXT NOT NULL, `lastUpdate` INTEGER NOT NULL," +
                    " `categoryName` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `done` INTEGER NOT NULL," +
                    " `conversationJid` TEXT, `roomId` TEXT, `peerId` TEXT, `peerJid` TEXT," +
                    " `messageId` TEXT, `messageTimestamp` INTEGER, `text` TEXT," +
                    " `personalTask` INTEGER NOT NULL, `title` TEXT, `creationDate` INTEGER," +
                    " `needSynchronisation` INTEGER NOT NULL, `taskFileDescriptorInfo` TEXT, `fileDescriptorUploaded` INTEGER NOT NULL," +
                    " `messageDeleted` INTEGER NOT NULL, `messageMarkdown` INTEGER NOT NULL, PRIMARY KEY(`id`))"
        )

        // amplitude holds one NOT NULL TEXT amplitude value per fileDescriptorId, which is the
        // primary key. A plain INSERT of a second value for the same fileDescriptorId fails with a
        // constraint error.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `amplitude` (`fileDescriptorId` TEXT NOT NULL," +
                    " `amplitude` TEXT NOT NULL, PRIMARY KEY(`fileDescriptorId`))"
        )

        // In telephony_keys every column is NOT NULL except subType. position, locked and active
        // are INTEGER and the rest are TEXT.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `telephony_keys` (`id` TEXT NOT NULL, `name` TEXT NOT NULL," +
                    " `position` INTEGER NOT NULL, `origin` TEXT NOT NULL, `locked` INTEGER NOT NULL, `type` TEXT NOT NULL," +
                    " `subType` TEXT, `number` TEXT NOT NULL, `active` INTEGER NOT NULL, PRIMARY KEY(`id`))"
        )

        // room_master_table is Room's own bookkeeping table, not one of the app tables, so it is
        // missing from both dropAllTables and onValidateSchema. The INSERT OR REPLACE below always
        // uses the same fixed id, so running createAllTables again overwrites the single row
        // instead of adding a second one.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
        )

        // The hash written here is the same string passed to RoomOpenDelegate as the first hash. Keep
        // the two in step whenever the schema changes.
        connection.execSQL(
            "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '61614668844faacbcb0f0e3f1288076a')"
        )
    }

    /**
     * Drops exactly the eleven tables that createAllTables creates and leaves room_master_table in
     * place. No table declares a foreign key, so the order of the DROP statements does not matter.
     * IF EXISTS lets the method run on a database where some or none of the tables exist. A table
     * added to createAllTables must also get a DROP line here. Otherwise it survives a
     * drop-and-recreate with its old columns, and IF NOT EXISTS then keeps it that way.
     */
    override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `contact`")
        connection.execSQL("DROP TABLE IF EXISTS `roomContact`")
        connection.execSQL("DROP TABLE IF EXISTS `room`")
        connection.execSQL("DROP TABLE IF EXISTS `conversation`")
        connection.execSQL("DROP TABLE IF EXISTS `chat`")
        connection.execSQL("DROP TABLE IF EXISTS `favorite`")
        connection.execSQL("DROP TABLE IF EXISTS `container`")
        connection.execSQL("DROP TABLE IF EXISTS `recent_research`")
        connection.execSQL("DROP TABLE IF EXISTS `task`")
        connection.execSQL("DROP TABLE IF EXISTS `amplitude`")
        connection.execSQL("DROP TABLE IF EXISTS `telephony_keys`")
    }

    /**
     * Left empty, so nothing is written beyond what createAllTables already adds.
     */
    override fun onCreate(connection: SQLiteConnection) {}

    /**
     * Passes the connection straight to db.internalInitialize. The expression body returns
     * whatever that call returns, which has to fit the Unit return type of the override.
     */
    override fun onOpen(connection: SQLiteConnection) = db.internalInitialize(connection)

    /**
     * Left empty, so no work runs before migrations are applied.
     */
    override fun onPreMigrate(connection: SQLiteConnection) {}

    /**
     * Drops the FTS sync triggers that a migration leaves behind, on the same connection.
     */
    override fun onPostMigrate(connection: SQLiteConnection) = dropFtsSyncTriggers(connection)

    /**
     * Checks the eleven tables one at a time in a fixed order, contact first and telephony_keys
     * last. It returns at the first table whose expected TableInfo differs from the one read from
     * the connection, so a later mismatch is not reported until the earlier tables all match. For
     * each table it fills a map from column name to TableInfo.Column, pairs it with empty foreign
     * key and index sets, and compares the result with TableInfo.read.
     */
    override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Each TableInfo.Column gives the column name, its declared type, whether it is NOT NULL,
        // its position in the primary key (0 when it is not part of the key) and a null default;
        // the last argument is 1 on every entry here. The map key must equal the column name,
        // because the expected map is compared with a map keyed by the real column names.
        val contactColumns = mutableMapOf<String, TableInfo.Column>()
        // id is the only contact column with a nonzero key position, which matches PRIMARY
        // KEY(`id`) in createAllTables.
        contactColumns["id"] = TableInfo.Column("id", "TEXT", true, 1,null, 1)
        contactColumns["lastUpdate"] = TableInfo.Column("lastUpdate", "INTEGER", true, 0,null, 1)
        contactColumns["isRoster"] = TableInfo.Column("isRoster", "INTEGER", true, 0,null, 1)
        contactColumns["showPresence"] = TableInfo.Column("showPresence", "INTEGER", true, 0,null, 1)
        // The NOT NULL flag here must mirror the CREATE statement. jid is declared TEXT without
        // NOT NULL, so it is false here. Setting it to true without changing the CREATE statement
        // would make any database created by that statement fail validation on contact.
        contactColumns["jid"] = TableInfo.Column("jid", "TEXT", false, 0,null, 1)
        contactColumns["country"] = TableInfo.Column("country", "TEXT", false, 0,null, 1)
        contactColumns["language"] = TableInfo.Column("language", "TEXT", false, 0,null, 1)
        contactColumns["loginEmail"] = TableInfo.Column("loginEmail", "TEXT", false, 0,null, 1)
        contactColumns["jidTel"] = TableInfo.Column("jidTel", "TEXT", false, 0,null, 1)
        contactColumns["type"] = TableInfo.Column("type", "TEXT", true, 0,null, 1)
        contactColumns["isTv"] = TableInfo.Column("isTv", "INTEGER", true, 0,null, 1)
        contactColumns["firstName"] = TableInfo.Column("firstName", "TEXT", false, 0,null, 1)
        contactColumns["lastName"] = TableInfo.Column("lastName", "TEXT", false, 0,null, 1)
        contactColumns["pbxDisplayName"] = TableInfo.Column("pbxDisplayName", "TEXT", false, 0,null, 1)
        contactColumns["companyName"] = TableInfo.Column("companyName", "TEXT", false, 0,null, 1)
        contactColumns["companyNameOfGuest"] = TableInfo.Column("companyNameOfGuest", "TEXT", false, 0,null, 1)
        contactColumns["jobTitle"] = TableInfo.Column("jobTitle", "TEXT", false, 0,null, 1)
        contactColumns["title"] = TableInfo.Column("title", "TEXT", false, 0,null, 1)
        contactColumns["nickname"] = TableInfo.Column("nickname", "TEXT", false, 0,null, 1)
        contactColumns["personalPhoneNumber"] = TableInfo.Column("personalPhoneNumber", "TEXT", false, 0,null, 1)
        contactColumns["mobilePhoneNumber"] = TableInfo.Column("mobilePhoneNumber", "TEXT", false, 0,null, 1)
        contactColumns["officePhoneNumber"] = TableInfo.Column("officePhoneNumber", "TEXT", false, 0,null, 1)
        contactColumns["workPhoneNumber"] = TableInfo.Column("workPhoneNumber", "TEXT", false, 0,null, 1)
        contactColumns["personalMobilePhoneNumber"] = TableInfo.Column("personalMobilePhoneNumber", "TEXT", false, 0,null, 1)
        contactColumns["emailAddress"] = TableInfo.Column("emailAddress", "TEXT", false, 0,null, 1)
        contactColumns["companyId"] = TableInfo.Column("companyId", "TEXT", false, 0,null, 1)
        contactColumns["lastAvatarUpdateDate"] = TableInfo.Column("lastAvatarUpdateDate", "TEXT", false, 0,null, 1)
        contactColumns["isGuest"] = TableInfo.Column("isGuest", "INTEGER", true, 0,null, 1)
        contactColumns["isInitialized"] = TableInfo.Column("isInitialized", "INTEGER", true, 0,null, 1)
        contactColumns["isTerminated"] = TableInfo.Column("isTerminated", "INTEGER", true, 0,null, 1)
        contactColumns["visibility"] = TableInfo.Column("visibility", "TEXT", false, 0,null, 1)
        contactColumns["rainbowSupportBotAvatarId"] = TableInfo.Column("rainbowSupportBotAvatarId", "TEXT", false, 0,null, 1)
        contactColumns["tag0"] = TableInfo.Column("tag0", "TEXT", false, 0,null, 1)
        contactColumns["tag1"] = TableInfo.Column("tag1", "TEXT", false, 0,null, 1)
        contactColumns["tag2"] = TableInfo.Column("tag2", "TEXT", false, 0,null, 1)
        contactColumns["tag3"] = TableInfo.Column("tag3", "TEXT", false, 0,null, 1)
        contactColumns["tag4"] = TableInfo.Column("tag4", "TEXT", false, 0,null, 1)
        contactColumns["isUserNameCustomisationAllowed"] = TableInfo.Column("isUserNameCustomisationAllowed", "INTEGER", true, 0,null, 1)
        contactColumns["isFileSharingAllowed"] = TableInfo.Column("isFileSharingAllowed", "INTEGER", true, 0,null, 1)
        contactColumns["useSpeakingTimeCustomisationAllowed"] = TableInfo.Column("useSpeakingTimeCustomisationAllowed", "INTEGER", true, 0,null, 1)
        contactColumns["isChangeTelephonyCustomisationAllowed"] = TableInfo.Column("isChangeTelephonyCustomisationAllowed", "INTEGER", true, 0,null, 1)
        contactColumns["isGifAllowed"] = TableInfo.Column("isGifAllowed", "INTEGER", true, 0,null, 1)
        contactColumns["isChangeSettingsCustomisationAllowed"] = TableInfo.Column("isChangeSettingsCustomisationAllowed", "INTEGER", true, 0,null, 1)
        contactColumns["isOverridePresenceCustomisationAllowed"] = TableInfo.Column("isOverridePresenceCustomisationAllowed", "INTEGER", true, 0,null, 1)
        contactColumns["isFileStorageCustomisationAllowed"] = TableInfo.Column("isFileStorageCustomisationAllowed", "INTEGER", true, 0,null, 1)
        contactColumns["isUserProfileCustomisationAllowed"] = TableInfo.Column("isUserProfileCustomisationAllowed", "INTEGER", true, 0,null, 1)
        contactColumns["isInstantMessagesCustomisationAllowed"] = TableInfo.Column("isInstantMessagesCustomisationAllowed", "INTEGER", true, 0,null, 1)
        contactColumns["useWebRTCAudioCustomisationAllowed"] = TableInfo.Column("useWebRTCAudioCustomisationAllowed", "INTEGER", true, 0,null, 1)
        contactColumns["useWebRTCVideoCustomisationAllowed"] = TableInfo.Column("useWebRTCVideoCustomisationAllowed", "INTEGER", true, 0,null, 1)
        contactColumns["useScreenSharingCustomisationAllowed"] = TableInfo.Column("useScreenSharingCustomisationAllowed", "INTEGER", true, 0,null, 1)
        contactColumns["useChannelCustomisationAllowed"] = TableInfo.Column("useChannelCustomisationAllowed", "INTEGER", true, 0,null, 1)
        contactColumns["useRoomCustomisationAllowed"] = TableInfo.Column("useRoomCustomisationAllowed", "INTEGER", true, 0,null, 1)
        contactColumns["isUseNotesCustomisationAllowed"] = TableInfo.Column("isUseNotesCustomisationAllowed", "INTEGER", true, 0,null, 1)
        contactColumns["fileReceptionPolicy"] = TableInfo.Column("fileReceptionPolicy", "TEXT", true, 0,null, 1)

        // The empty sets mean the check expects no foreign keys and no indices on contact. An
        // index added in the CREATE statements without being added here would make the expected
        // and found tables differ.
        val contactForeignKeys = mutableSetOf<TableInfo.ForeignKey>()
        val contactIndices = mutableSetOf<TableInfo.Index>()
        // The expected and found values are compared through TableInfo equality, which looks at
        // the table name, columns, foreign keys and indices rather than at the CREATE text.
        // Details that SQLite does not report as column properties are therefore not checked.
        val contactExpected = TableInfo("contact", contactColumns, contactForeignKeys, contactIndices)
        // TableInfo.read inspects the live table through the same connection. If the table were
        // missing, the found value would have no columns and the comparison would fail.
        val contactFound = TableInfo.read(connection, "contact")

        // On a mismatch the method stops here. The message names the table and an entity class,
        // then prints both TableInfo values after Expected and Found. Comparing those two lines
        // shows which column's type, nullability or key position differs.
        if (contactExpected != contactFound) {
            // false marks the schema as invalid, and the string is the only diagnostic text this
            // method gives for the failure.
            return RoomOpenDelegate.ValidationResult(
                false,
                "contact(com.torvitec.infra.database.ContactDataSource).\n" +
                        " Expected:\n$contactExpected\n Found:\n$contactFound"
            )
        }

        // roomContact is the one table with two primary key columns, so its entries are the only
        // ones that use a key position above 1.
        val roomContactColumns = mutableMapOf<String, TableInfo.Column>()
        roomContactColumns["id"] =  TableInfo.Column("id", "TEXT", true, 1,null, 1)
        roomContactColumns["jid"] = TableInfo.Column("jid", "TEXT", true, 0,null, 1)
        roomContactColumns["lastUpdate"] = TableInfo.Column("lastUpdate", "INTEGER", true, 0,null, 1)
        roomContactColumns["status"] = TableInfo.Column("status", "TEXT", false, 0,null, 1)
        roomContactColumns["role"] = TableInfo.Column("role", "TEXT", false, 0,null, 1)
        roomContactColumns["invitingUserId"] = TableInfo.Column("invitingUserId", "TEXT", false, 0,null, 1)
        // roomId has key position 2 and id has 1, which follows the order in PRIMARY KEY(`id`,
        // `roomId`).
        roomContactColumns["roomId"] = TableInfo.Column("roomId", "TEXT", true, 2,null, 1)

        val roomContactForeignKeys = mutableSetOf<TableInfo.ForeignKey>()
        val roomContactIndices = mutableSetOf<TableInfo.Index>()
        // Same construction as for contact. The name string must be the real table name, because
        // TableInfo equality includes the name.
        val roomContactExpected = TableInfo(
            "roomContact",
            roomContactColumns,
            roomContactForeignKeys,
            roomContactIndices
        )
        // read uses the same table name, so renaming the table means changing both strings here as
        // well as the CREATE and DROP statements.
        val roomContactFound = TableInfo.read(connection, "roomContact")

        // Reached only after contact has matched, so a failure here concerns roomContact alone.
        if (roomContactExpected != roomContactFound) {
            return RoomOpenDelegate.ValidationResult(
                false,
                "roomContact(com.torvitec.infra.database.RoomContactDataSource).\n" +
                        " Expected:\n$roomContactExpected\n Found:\n$roomContactFound"
            )
        }

        // lastAvatarUpdateDate is NOT NULL in room but nullable in contact. Entries for columns
        // with the same name cannot be copied from one table's check to another without checking
        // that table's CREATE statement.
        val roomColumns = mutableMapOf<String, TableInfo.Column>()
        roomColumns["id"] =  TableInfo.Column("id", "TEXT", true, 1,null, 1)
        roomColumns["lastUpdate"] =  TableInfo.Column("lastUpdate", "INTEGER", true, 0,null, 1)
        roomColumns["topic"] = TableInfo.Column("topic", "TEXT", true, 0,null, 1)
        roomColumns["name"] = TableInfo.Column("name", "TEXT", true, 0,null, 1)
        roomColumns["jid"] = TableInfo.Column("jid", "TEXT", true, 0,null, 1)
        roomColumns["customData"] = TableInfo.Column("customData", "TEXT", false, 0,null, 1)
        roomColumns["lastAvatarUpdateDate"] = TableInfo.Column("lastAvatarUpdateDate", "TEXT", true, 0,null, 1)
        roomColumns["active"] = TableInfo.Column("active", "INTEGER", true, 0,null, 1)
        roomColumns["autoRegisterType"] = TableInfo.Column("autoRegisterType", "TEXT", false, 0,null, 1)
        roomColumns["creatorId"] = TableInfo.Column("creatorId", "TEXT", true, 0,null, 1)
        roomColumns["containerId"] = TableInfo.Column("containerId", "TEXT", false, 0,null, 1)
        roomColumns["tags"] = TableInfo.Column("tags", "TEXT", true, 0,null, 1)
        roomColumns["conferenceOptions"] = TableInfo.Column("conferenceOptions", "TEXT", true, 0,null, 1)
        roomColumns["isOwnedByGroup"] = TableInfo.Column("isOwnedByGroup", "INTEGER", true, 0,null, 1)
        roomColumns["isOwnedByRoomAdmin"] = TableInfo.Column("isOwnedByRoomAdmin", "INTEGER", true, 0,null, 1)

        val roomForeignKeys = mutableSetOf<TableInfo.ForeignKey>()
        val roomIndices = mutableSetOf<TableInfo.Index>()
        val roomExpected = TableInfo("room", roomColumns, roomForeignKeys, roomIndices)
        val roomFound = TableInfo.read(connection, "room")

        // Returns the room mismatch after contact and roomContact have both passed.
        if (roomExpected != roomFound) {
            return RoomOpenDelegate.ValidationResult(
                false,
                "room(com.torvitec.infra.database.RoomDataSource).\n" +
                        " Expected:\n$roomExpected\n Found:\n$roomFound"
            )
        }

        // jid has key position 1 and id has 0, which matches PRIMARY KEY(`jid`). id is still NOT
        // NULL.
        val conversationColumns = mutableMapOf<String, TableInfo.Column>()
        conversationColumns["jid"] = TableInfo.Column("jid", "TEXT", true, 1,null, 1)
        conversationColumns["peerId"] = TableInfo.Column("peerId", "TEXT", false, 0,null, 1)
        conversationColumns["id"] = TableInfo.Column("id", "TEXT", true, 0,null, 1)
        conversationColumns["lastUpdate"] = TableInfo.Column("lastUpdate", "INTEGER", true, 0,null, 1)
        conversationColumns["unreadMsgNb"] = TableInfo.Column("unreadMsgNb", "INTEGER", true, 0,null, 1)
        conversationColumns["name"] = TableInfo.Column("name", "TEXT", false, 0,null, 1)
        conversationColumns["topic"] = TableInfo.Column("topic", "TEXT", false, 0,null, 1)
        conversationColumns["type"] = TableInfo.Column("type", "TEXT", false, 0,null, 1)
        conversationColumns["muted"] = TableInfo.Column("muted", "INTEGER", true, 0,null, 1)
        conversationColumns["creationTimestamp"] = TableInfo.Column("creationTimestamp", "INTEGER", true, 0,null, 1)
        conversationColumns["lastMessageContent"] =  TableInfo.Column("lastMessageContent", "TEXT", false, 0,null, 1)
        conversationColumns["lastMessageSenderJid"] = TableInfo.Column("lastMessageSenderJid", "TEXT", false, 0,null, 1)
        conversationColumns["lastMessageTimestamp"] = TableInfo.Column("lastMessageTimestamp", "INTEGER", true, 0,null, 1)
        conversationColumns["lastMessageSent"] = TableInfo.Column("lastMessageSent", "INTEGER", true, 0,null, 1)
        conversationColumns["lastMessageIsAudioMessage"] = TableInfo.Column("lastMessageIsAudioMessage", "INTEGER", true, 0,null, 1)
        conversationColumns["lastMessageIsLocation"] = TableInfo.Column("lastMessageIsLocation", "INTEGER", true, 0,null, 1)
        conversationColumns["lastMessageReplace"] = TableInfo.Column("lastMessageReplace", "TEXT", false, 0,null, 1)
        conversationColumns["lastMessageEventName"] = TableInfo.Column("lastMessageEventName", "TEXT", false, 0,null, 1)
        conversationColumns["lastMessageForwardFrom"] = TableInfo.Column("lastMessageForwardFrom", "TEXT", false, 0,null, 1)
        conversationColumns["lastMessageIsImageType"] = TableInfo.Column("lastMessageIsImageType", "INTEGER", true, 0,null, 1)
        conversationColumns["lastMessageCallState"] = TableInfo.Column("lastMessageCallState", "TEXT", false, 0,null, 1)
        // lastMessageCallDuration is INTEGER NOT NULL here, whereas callLogDuration in chat is
        // nullable TEXT. Each check follows only its own table's CREATE statement.
        conversationColumns["lastMessageCallDuration"] = TableInfo.Column("lastMessageCallDuration", "INTEGER", true, 0,null, 1)
        conversationColumns["isWebinar"] = TableInfo.Column("isWebinar", "INTEGER", true, 0,null, 1)
        conversationColumns["isLastMessagePinCreateEvent"] = TableInfo.Column("isLastMessagePinCreateEvent", "INTEGER", true, 0,null, 1)

        val conversationForeignKeys = mutableSetOf<TableInfo.ForeignKey>()
        val conversationIndices = mutableSetOf<TableInfo.Index>()
        val conversationExpected = TableInfo("conversation", conversationColumns, conversationForeignKeys, conversationIndices)
        val conversationFound = TableInfo.read(connection, "conversation")

        // Same failure path as the tables above, carrying conversation's expected and found values
        // in the message.
        if (conversationExpected != conversationFound) {
            return RoomOpenDelegate.ValidationResult(
                false,
                "conversation(com.torvitec.infra.database.ConversationDataSource).\n" +
                        " Expected:\n$conversationExpected\n Found:\n$conversationFound"
            )
        }

        // chat's map is filled in CREATE order, starting with lastUpdate rather than the key. Map
        // equality ignores the order of entries, so only the set of names and each column's
        // properties matter.
        val chatColumns = mutableMapOf<String, TableInfo.Column>()
        chatColumns["lastUpdate"] = TableInfo.Column("lastUpdate", "INTEGER", true, 0,null, 1)
        chatColumns["ownerJid"] = TableInfo.Column("ownerJid", "TEXT", false, 0,null, 1)
        chatColumns["content"] = TableInfo.Column("content", "TEXT", false, 0,null, 1)
        chatColumns["additionalContents"] = TableInfo.Column("additionalContents", "TEXT", false, 0,null, 1)
        chatColumns["sent"] = TableInfo.Column("sent", "INTEGER", true, 0,null, 1)
        chatColumns["contactJid"] = TableInfo.Column("contactJid", "TEXT", false, 0,null, 1)
        // messageId is the only chat column with key position 1, which matches PRIMARY
        // KEY(`messageId`).
        chatColumns["messageId"] = TableInfo.Column("messageId", "TEXT", true, 1,null, 1)
        chatColumns["mamMessageId"] = TableInfo.Column("mamMessageId", "TEXT", false, 0,null, 1)
        chatColumns["timestamp"] = TableInfo.Column("timestamp", "INTEGER", true, 0,null, 1)
        // timestampRead, callLogTimestamp, fileDescriptorFileSize, fileDescriptorUploadDate,
        // fileDescriptorRegistrationDate and replyMessageTimestamp are nullable INTEGERs, unlike
        // timestamp just above, which is NOT NULL.
        chatColumns["timestampRead"] = TableInfo.Column("timestampRead", "INTEGER", false, 0,null, 1)
        chatColumns["isCallLogType"] = TableInfo.Column("isCallLogType", "INTEGER", true, 0,null, 1)
        chatColumns["callLogCaller"] = TableInfo.Column("callLogCaller", "TEXT", false, 0,null, 1)
        chatColumns["callLogCallee"] = TableInfo.Column("callLogCallee", "TEXT", false, 0,null, 1)
        chatColumns["callLogState"] = TableInfo.Column("callLogState", "TEXT", false, 0,null, 1)
        chatColumns["callLogDuration"] = TableInfo.Column("callLogDuration", "TEXT", false, 0,null, 1)
        chatColumns["callLogTimestamp"] = TableInfo.Column("callLogTimestamp", "INTEGER", false, 0,null, 1)
        chatColumns["deliveryState"] = TableInfo.Column("deliveryState", "TEXT", true, 0,null, 1)
        chatColumns["roomEventType"] = TableInfo.Column("roomEventType", "TEXT", false, 0,null, 1)
        chatColumns["isDeleted"] = TableInfo.Column("isDeleted", "INTEGER", true, 0,null, 1)
        chatColumns["fileDescriptorFilename"] = TableInfo.Column("fileDescriptorFilename", "TEXT", false, 0,null, 1)
        chatColumns["fileDescriptorFileExtension"] = TableInfo.Column("fileDescriptorFileExtension", "TEXT", false, 0,null, 1)
        chatColumns["fileDescriptorId"] = TableInfo.Column("fileDescriptorId", "TEXT", false, 0,null, 1)
        chatColumns["fileDescriptorOwnerId"] = TableInfo.Column("fileDescriptorOwnerId", "TEXT", false, 0,null, 1)
        chatColumns["fileDescriptorFile"] = TableInfo.Column("fileDescriptorFile", "TEXT", false, 0,null, 1)
        chatColumns["fileDescriptorFileSize"] = TableInfo.Column("fileDescriptorFileSize", "INTEGER", false, 0,null, 1)
        chatColumns["fileDescriptorFileMimeType"] = TableInfo.Column("fileDescriptorFileMimeType", "TEXT", false, 0,null, 1)
        chatColumns["isFileDescriptorFileUploaded"] = TableInfo.Column("isFileDescriptorFileUploaded", "INTEGER", true, 0,null, 1)
        chatColumns["fileDescriptorUploadDate"] = TableInfo.Column("fileDescriptorUploadDate", "INTEGER", false, 0,null, 1)
        chatColumns["fileDescriptorRegistrationDate"] = TableInfo.Column("fileDescriptorRegistrationDate", "INTEGER", false, 0,null, 1)
        chatColumns["fileDescriptorThumbnail"] = TableInfo.Column("fileDescriptorThumbnail", "TEXT", false, 0,null, 1)
        chatColumns["fileDescriptorThumbnailFile"] = TableInfo.Column("fileDescriptorThumbnailFile", "TEXT", false, 0,null, 1)
        chatColumns["fileDescriptorState"] = TableInfo.Column("fileDescriptorState", "TEXT", false, 0,null, 1)
        chatColumns["isFileDescriptorAudioMessage"] = TableInfo.Column("isFileDescriptorAudioMessage", "INTEGER", true, 0,null, 1)
        // The only REAL columns are this duration and the two geoLocation columns, and all three
        // are nullable, matching the CREATE statement.
        chatColumns["fileDescriptorAudioMessageDuration"] = TableInfo.Column("fileDescriptorAudioMessageDuration", "REAL", false, 0,null, 1)
        chatColumns["isFileDescriptorShareLocation"] = TableInfo.Column("isFileDescriptorShareLocation", "INTEGER", true, 0,null, 1)
        chatColumns["fileDescriptorViewers"] = TableInfo.Column("fileDescriptorViewers", "TEXT", false, 0,null, 1)
        chatColumns["isExternalFileDescriptor"] = TableInfo.Column("isExternalFileDescriptor", "INTEGER", true, 0,null, 1)
        chatColumns["fileDescriptorExternalPath"] = TableInfo.Column("fileDescriptorExternalPath", "TEXT", false, 0,null, 1)
        chatColumns["replyMessageTimestamp"] = TableInfo.Column("replyMessageTimestamp", "INTEGER", false, 0,null, 1)
        chatColumns["replyMessageId"] = TableInfo.Column("replyMessageId", "TEXT", false, 0,null, 1)
        chatColumns["replaceMessageId"] = TableInfo.Column("replaceMessageId", "TEXT", false, 0,null, 1)
        chatColumns["replaceMessageOriginalId"] = TableInfo.Column("replaceMessageOriginalId", "TEXT", false, 0,null, 1)
        chatColumns["replaceMessageContent"] = TableInfo.Column("replaceMessageContent", "TEXT", false, 0,null, 1)
        chatColumns["urgency"] = TableInfo.Column("urgency", "TEXT", false, 0,null, 1)
        chatColumns["forwardFromJid"] = TableInfo.Column("forwardFromJid", "TEXT", false, 0,null, 1)
        chatColumns["forwardToJid"] = TableInfo.Column("forwardToJid", "TEXT", false, 0,null, 1)
        chatColumns["forwardMessageId"] = TableInfo.Column("forwardMessageId", "TEXT", false, 0,null, 1)
        chatColumns["forwardMessageType"] = TableInfo.Column("forwardMessageType", "TEXT", false, 0,null, 1)
        chatColumns["isAudioMessage"] = TableInfo.Column("isAudioMessage", "INTEGER", true, 0,null, 1)
        chatColumns["geoLocationLongitude"] = TableInfo.Column("geoLocationLongitude", "REAL", false, 0,null, 1)
        chatColumns["geoLocationLatitude"] = TableInfo.Column("geoLocationLatitude", "REAL", false, 0,null, 1)

        val chatForeignKeys = mutableSetOf<TableInfo.ForeignKey>()
        val chatIndices = mutableSetOf<TableInfo.Index>()
        val chatExpected = TableInfo("chat", chatColumns, chatForeignKeys, chatIndices)
        val chatFound = TableInfo.read(connection, "chat")

        // Same failure path. With chat's long column list, reading the Expected and Found output
        // side by side is how to find the single column that differs.
        if (chatExpected != chatFound) {
            return RoomOpenDelegate.ValidationResult(
                false,
                "chat(com.torvitec.infra.database.ChatDataSource).\n" +
                        " Expected:\n$chatExpected\n Found:\n$chatFound"
            )
        }

        // Every favorite column is NOT NULL, and only id is part of the key.
        val favoriteColumns = mutableMapOf<String, TableInfo.Column>()
        favoriteColumns["id"] = TableInfo.Column("id", "TEXT", true, 1,null, 1)
        favoriteColumns["lastUpdate"] =  TableInfo.Column("lastUpdate", "INTEGER", true, 0,null, 1)
        favoriteColumns["peerId"] =  TableInfo.Column("peerId", "TEXT", true, 0,null, 1)
        favoriteColumns["type"] =  TableInfo.Column("type", "TEXT", true, 0,null, 1)
        favoriteColumns["position"] = TableInfo.Column("position", "INTEGER", true, 0,null, 1)

        val favoriteForeignKeys = mutableSetOf<TableInfo.ForeignKey>()
        val favoriteIndices = mutableSetOf<TableInfo.Index>()
        val favoriteExpected = TableInfo("favorite", favoriteColumns, favoriteForeignKeys, favoriteIndices)
        val favoriteFound = TableInfo.read(connection, "favorite")

        // Reached only after contact, roomContact, room, conversation and chat have all matched.
        if (favoriteExpected != favoriteFound) {
            return RoomOpenDelegate.ValidationResult(
                false,
                "favorite(com.torvitec.infra.database.FavoriteDataSource).\n" +
                        " Expected:\n$favoriteExpected\n Found:\n$favoriteFound"
            )
        }

        // description is the only nullable column in container; rooms is NOT NULL TEXT.
        val containerColumns = mutableMapOf<String, TableInfo.Column>()
        containerColumns["id"] =  TableInfo.Column("id", "TEXT", true, 1,null, 1)
        containerColumns["lastUpdate"] =  TableInfo.Column("lastUpdate", "INTEGER", true, 0,null, 1)
        containerColumns["name"] =  TableInfo.Column("name", "TEXT", true, 0,null, 1)
        containerColumns["description"] =  TableInfo.Column("description", "TEXT", false, 0,null, 1)
        containerColumns["rooms"] =  TableInfo.Column("rooms", "TEXT", true, 0,null, 1)

        val containerForeignKeys = mutableSetOf<TableInfo.ForeignKey>()
        val containerIndices = mutableSetOf<TableInfo.Index>()
        val containerExpected = TableInfo("container", containerColumns, containerForeignKeys, containerIndices)
        val containerFound = TableInfo.read(connection, "container")

        // Same failure path, reporting container with both values.
        if (containerExpected != containerFound) {
            return RoomOpenDelegate.ValidationResult(
                false,
                "container(com.torvitec.infra.database.ContainerDataSource).\n" +
                        " Expected:\n$containerExpected\n Found:\n$containerFound"
            )
        }

        // The check expects id as INTEGER with key position 1. AUTOINCREMENT is not among the
        // column properties TableInfo.read reports, so a table created without it would still
        // pass.
        val recentResearchColumns = mutableMapOf<String, TableInfo.Column>()
        recentResearchColumns["id"] =  TableInfo.Column("id", "INTEGER", true, 1,null, 1)
        recentResearchColumns["research"] =  TableInfo.Column("research", "TEXT", true, 0,null, 1)

        val recentResearchForeignKeys = mutableSetOf<TableInfo.ForeignKey>()
        val recentResearchIndices = mutableSetOf<TableInfo.Index>()
        val recentResearchExpected = TableInfo("recent_research", recentResearchColumns, recentResearchForeignKeys, recentResearchIndices)
        val recentResearchFound = TableInfo.read(connection, "recent_research")

        // Same failure path, reached after container has matched.
        if (recentResearchExpected != recentResearchFound) {
            return RoomOpenDelegate.ValidationResult(
                false,
                "recent_research(com.torvitec.infra.database.RecentResearch).\n" +
                        " Expected:\n$recentResearchExpected\n Found:\n$recentResearchFound"
            )
        }

        // task expects id as its only key column. lastUpdate, done, personalTask,
        // needSynchronisation, fileDescriptorUploaded, messageDeleted and messageMarkdown are the
        // NOT NULL INTEGER entries, and the other INTEGER entries are nullable.
        val taskColumns = mutableMapOf<String, TableInfo.Column>()
        taskColumns["id"] = TableInfo.Column("id", "TEXT", true, 1, null, 1)
        taskColumns["lastUpdate"] = TableInfo.Column("lastUpdate", "INTEGER", true, 0, null, 1)
        taskColumns["categoryName"] = TableInfo.Column("categoryName", "TEXT", true, 0, null, 1)
        taskColumns["categoryId"] = TableInfo.Column("categoryId", "TEXT", true, 0, null, 1)
        taskColumns["done"] = TableInfo.Column("done", "INTEGER", true, 0, null, 1)
        taskColumns["conversationJid"] = TableInfo.Column("conversationJid", "TEXT", false, 0, null, 1)
        taskColumns["roomId"] = TableInfo.Column("roomId", "TEXT", false, 0, null, 1)
        taskColumns["peerId"] = TableInfo.Column("peerId", "TEXT", false, 0, null, 1)
        taskColumns["peerJid"] = TableInfo.Column("peerJid", "TEXT", false, 0, null, 1)
        taskColumns["messageId"] = TableInfo.Column("messageId", "TEXT", false, 0, null, 1)
        taskColumns["messageTimestamp"] = TableInfo.Column("messageTimestamp", "INTEGER", false, 0, null, 1)
        taskColumns["text"] = TableInfo.Column("text", "TEXT", false, 0, null, 1)
        taskColumns["personalTask"] =TableInfo.Column("personalTask", "INTEGER", true, 0, null, 1)
        taskColumns["title"] = TableInfo.Column("title", "TEXT", false, 0, null, 1)
        taskColumns["creationDate"] = TableInfo.Column("creationDate", "INTEGER", false, 0, null, 1)
        taskColumns["needSynchronisation"] = TableInfo.Column("needSynchronisation", "INTEGER", true, 0, null, 1)
        taskColumns["taskFileDescriptorInfo"] = TableInfo.Column("taskFileDescriptorInfo", "TEXT", false, 0, null, 1)
        taskColumns["fileDescriptorUploaded"] = TableInfo.Column("fileDescriptorUploaded", "INTEGER", true, 0, null, 1)
        taskColumns["messageDeleted"] = TableInfo.Column("messageDeleted", "INTEGER", true, 0, null, 1)
        taskColumns["messageMarkdown"] = TableInfo.Column("messageMarkdown", "INTEGER", true, 0, null, 1)

        val taskForeignKeys = mutableSetOf<TableInfo.ForeignKey>()
        val taskIndices = mutableSetOf<TableInfo.Index>()
        val taskExpected = TableInfo("task", taskColumns, taskForeignKeys, taskIndices)
        val taskFound = TableInfo.read(connection, "task")

        // Same failure path. The message names a task entity class, which has to change along with
        // the columns listed here.
        if (taskExpected != taskFound) {
            return RoomOpenDelegate.ValidationResult(
                false,
                "task(com.torvitec.infra.tasks.data.entity.TaskRoomEntity).\n" +
                        " Expected:\n$taskExpected\n Found:\n$taskFound"
            )
        }

        // amplitude expects exactly two NOT NULL TEXT columns, with fileDescriptorId as the key.
        // An extra column in the live table fails the check, because the two column maps must be
        // equal.
        val amplitudeColumns = mutableMapOf<String, TableInfo.Column>()
        amplitudeColumns["fileDescriptorId"] =  TableInfo.Column("fileDescriptorId", "TEXT", true, 1,null, 1)
        amplitudeColumns["amplitude"] =  TableInfo.Column("amplitude", "TEXT", true, 0,null, 1)

        val amplitudeForeignKeys = mutableSetOf<TableInfo.ForeignKey>()
        val amplitudeIndices = mutableSetOf<TableInfo.Index>()
        val amplitudeExpected = TableInfo("amplitude", amplitudeColumns, amplitudeForeignKeys, amplitudeIndices)
        val amplitudeFound = TableInfo.read(connection, "amplitude")

        // Same failure path for amplitude.
        if (amplitudeExpected != amplitudeFound) {
            return RoomOpenDelegate.ValidationResult(
                false,
                "amplitude(com.torvitec.infra.database.AmplitudeDataSource).\n" +
                        " Expected:\n$amplitudeExpected\n Found:\n$amplitudeFound"
            )
        }

        // telephony_keys expects nine columns, with only subType nullable, matching its CREATE
        // statement.
        val telephonyKeysColumns = mutableMapOf<String, TableInfo.Column>()
        telephonyKeysColumns["id"] =  TableInfo.Column("id", "TEXT", true, 1,null, 1)
        telephonyKeysColumns["name"] =  TableInfo.Column("name", "TEXT", true, 0,null, 1)
        telephonyKeysColumns["position"] =  TableInfo.Column("position", "INTEGER", true, 0,null, 1)
        telephonyKeysColumns["origin"] =  TableInfo.Column("origin", "TEXT", true, 0,null, 1)
        telephonyKeysColumns["locked"] =  TableInfo.Column("locked", "INTEGER", true, 0,null, 1)
        telephonyKeysColumns["type"] =  TableInfo.Column("type", "TEXT", true, 0,null, 1)
        telephonyKeysColumns["subType"] =  TableInfo.Column("subType", "TEXT", false, 0,null, 1)
        telephonyKeysColumns["number"] =  TableInfo.Column("number", "TEXT", true, 0,null, 1)
        telephonyKeysColumns["active"] =  TableInfo.Column("active", "INTEGER", true, 0,null, 1)

        val telephonyKeysForeignKeys = mutableSetOf<TableInfo.ForeignKey>()
        val telephonyKeysIndices = mutableSetOf<TableInfo.Index>()
        val telephonyKeysExpected = TableInfo("telephony_keys", telephonyKeysColumns, telephonyKeysForeignKeys, telephonyKeysIndices)
        val telephonyKeysFound = TableInfo.read(connection, "telephony_keys")

        // Last table checked, so a failure here means the ten tables before it all matched.
        if (telephonyKeysExpected != telephonyKeysFound) {
            return RoomOpenDelegate.ValidationResult(
                false,
                "telephony_keys(com.torvitec.infra.galnolio.data.entity.GalnoLioRoomEntity).\n" +
                        " Expected:\n$telephonyKeysExpected\n Found:\n$telephonyKeysFound"
            )
        }

        // Reached only when all eleven tables matched, and the null message means there is nothing
        // to report. Tables not listed, such as room_master_table, are never compared, so their
        // shape cannot make validation fail.
        return RoomOpenDelegate.ValidationResult(true, null)
    }
}
