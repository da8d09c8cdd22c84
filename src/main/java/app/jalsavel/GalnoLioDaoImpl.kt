/*
 * Implements key storage on a Room database by passing statement blocks to performSuspending:
 * writes run as non-read-only transactions, and the lookup runs read-only outside a transaction.
 * The interface's composite defaults are re-run inside performInTransactionSuspending, so their
 * steps commit or roll back together. Rows are written through the insert adapter, which stores
 * enums as their names and booleans as 1 or 0, and the companion parsers turn stored names back
 * into enums.
 */
package app.jalsavel

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.telephony3.model.KeyCategory
import app.telephony3.model.KeyKind
import app.telephony3.model.KeyType
import app.telephony2.GalnoLioEntity
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST")
class GalnoLioDaoImpl(
    val database: RoomDatabase
) : GalnoLioDao {

    @JvmField
    val insertAdapter = GalnoLioInsertAdapter()
    @JvmField
    val deleteAdapter = GalnoLioDeleteAdapter()

    /**
     * Running the lookup, shift and insert in one transaction means a failure after the shift
     * leaves every position as it was.
     */
    override suspend fun updateGalnoLioWithPositionUpdate(updatedKey: GalnoLioEntity) {
        performInTransactionSuspending(database) {
            super@GalnoLioDaoImpl.updateGalnoLioWithPositionUpdate(updatedKey)
        }
    }

    override suspend fun deleteAndReorder(updatedKey: GalnoLioEntity) {
        performInTransactionSuspending(database) {
            super@GalnoLioDaoImpl.deleteAndReorder(updatedKey)
        }
    }

    /**
     * Delete and insert share one transaction, so a failed insert brings the old rows back instead
     * of leaving the table empty.
     */
    override suspend fun replaceAllKeys(updatedKey: ArrayList<GalnoLioEntity>) {
        performInTransactionSuspending(database) {
            super@GalnoLioDaoImpl.replaceAllKeys(updatedKey)
        }
    }

    override suspend fun insertKey(key: GalnoLioEntity) {
        performSuspending(database, false, true, InsertKey(this, key))
    }

    override suspend fun deleteAtPosition(position: Int) {
        performSuspending(database, false, true, CloseKeyGap(position))
    }

    override suspend fun findKeyByName(name: String): GalnoLioEntity? {
        // Read-only and outside a transaction; the block's untyped result is cast to the entity
        // type, which is what the class-level suppression covers.
        return performSuspending(database, true, false, FindKeyById(name, this)) as GalnoLioEntity?
    }

    override fun keysFlowByType(type: KeyKind): Flow<List<GalnoLioEntity>> {
        // The flow runs the query again whenever Room reports a change to telephony_keys,
        // including changes to rows of another kind, which is why observeKeysByType filters out
        // repeated lists.
        return createFlow(database, false, arrayOf("telephony_keys"), FindKeysByType(this, type)) as Flow<List<GalnoLioEntity>>
    }

    override suspend fun deleteAllKeys() {
        performSuspending(database, false, true, DeleteAllKeys())
    }

    override suspend fun insertAllKeys(keys: List<GalnoLioEntity>) {
        performSuspending(database, false, true, InsertKeys(this, keys))
    }

    override suspend fun updateKey(key: GalnoLioEntity) {
        performSuspending(database, false, true, DeleteKey(this, key))
    }

    override suspend fun shiftPositions(oldPosition: Int, newPosition: Int, excludeName: String) {
        performSuspending(database, false, true, ShiftKeyPositions(oldPosition, newPosition, excludeName))
    }

    class GalnoLioInsertAdapter : EntityInsertAdapter<GalnoLioEntity>() {
        /**
         * OR REPLACE makes an insert that conflicts with an existing row overwrite that row; bind
         * fills the nine placeholders in this column order.
         */
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `telephony_keys` (`id`,`name`,`position`,`origin`,`locked`,`type`,`subType`,`number`,`active`) VALUES (?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: GalnoLioEntity) {
            statement.bindText(1, entity.keyId)
            statement.bindText(2, entity.keyName)
            statement.bindLong(3, entity.position.toLong())
            // Enums are stored as their exact names, the same strings the companion parsers accept
            // when reading them back.
            statement.bindText(4, when (entity.origin) { KeyType.PERSONAL -> "PERSONAL"; KeyType.SHARED -> "SHARED"; KeyType.RESTRICTED_SHARE -> "RESTRICTED_SHARE" })
            statement.bindLong(5, if (entity.locked) 1L else 0L)
            statement.bindText(6, when (entity.type) { KeyKind.SPEED_DIAL -> "SPEED_DIAL"; KeyKind.FEATURE_CODE -> "FEATURE_CODE" })
            val __tmpSubType = entity.subType
            // A missing subType is written as SQL NULL rather than as a name.
            if (__tmpSubType == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, when (__tmpSubType) { KeyCategory.DIAL -> "DIAL"; KeyCategory.DTMF -> "DTMF" })
            }
            statement.bindText(8, entity.phoneNumber)
            statement.bindLong(9, if (entity.active) 1L else 0L)
        }
    }

    class GalnoLioDeleteAdapter

    companion object {
        /**
         * Matching is exact and case-sensitive: "DTMF" gives DTMF, while "dtmf" or any other text
         * throws IllegalArgumentException; the other two parsers follow the same rule.
         */
        @JvmStatic
        fun parseDialMode(_value: String): KeyCategory = when (_value) {
            "DIAL" -> KeyCategory.DIAL
            "DTMF" -> KeyCategory.DTMF
            else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: $_value")
        }

        @JvmStatic
        fun parseSharingType(_value: String): KeyType = when (_value) {
            "PERSONAL" -> KeyType.PERSONAL
            "SHARED" -> KeyType.SHARED
            "RESTRICTED_SHARE" -> KeyType.RESTRICTED_SHARE
            else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: $_value")
        }

        @JvmStatic
        fun parseFeatureType(_value: String): KeyKind = when (_value) {
            "SPEED_DIAL" -> KeyKind.SPEED_DIAL
            "FEATURE_CODE" -> KeyKind.FEATURE_CODE
            else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: $_value")
        }
    }
}
