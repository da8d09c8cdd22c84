package app.jalsavel

import b3.l_2
import b3.m_2
import app.batch.b_2
import h3.c_2
import keymodel.KeyCategory
import keymodel.KeyKind
import keymodel.KeyType
import app.telephony2.GalnoLioEntity
import u.r2_2
import z2.w_2

class GalnoLioDaoImpl(
    val database: w_2
) : GalnoLioDao {

    val insertAdapter = GalnoLioInsertAdapter()
    val deleteAdapter = GalnoLioDeleteAdapter()

    override suspend fun updateGalnoLioWithPositionUpdate(updatedKey: GalnoLioEntity) {
        // Runs the default read, shift and insert in one transaction, so concurrent edits cannot
        // interleave positions.
        b_2.d(database) {
            super@GalnoLioDaoImpl.updateGalnoLioWithPositionUpdate(updatedKey)
        }
    }

    override suspend fun deleteAndReorder(updatedKey: GalnoLioEntity) {
        // Wraps update plus delete so a failure rolls both back.
        b_2.d(database) {
            super@GalnoLioDaoImpl.deleteAndReorder(updatedKey)
        }
    }

    override suspend fun replaceAllKeys(updatedKey: ArrayList<GalnoLioEntity>) {
        // Wraps delete and bulk insert so readers never observe the empty table in between.
        b_2.d(database) {
            super@GalnoLioDaoImpl.replaceAllKeys(updatedKey)
        }
    }

    override suspend fun insertKey(key: GalnoLioEntity) {
        b_2.e(database, false, true) { connection ->
            insertKeyAction(connection, key)
        }
    }

    override suspend fun deleteAtPosition(position: Int) {
        b_2.e(database, false, true) { connection ->
            deleteAtPositionAction(connection, position)
        }
    }

    override suspend fun findKeyByName(name: String): GalnoLioEntity? {
        // The first flag differs from the write calls, which marks this as a read-only connection.
        return b_2.e(database, true, false) { connection ->
            findKeyByNameAction(connection, name)
        }
    }

    override fun keysFlowByType(type: KeyKind): l_2<List<GalnoLioEntity>> {
        // The flow re-queries whenever the telephony_keys table is invalidated.
        return m_2.c(database, arrayOf("telephony_keys")) { connection ->
            keysFlowByTypeAction(connection, type)
        }
    }

    override suspend fun deleteAllKeys() {
        b_2.e(database, false, true) { connection ->
            deleteAllKeysAction(connection)
        }
    }

    override suspend fun insertAllKeys(keys: List<GalnoLioEntity>) {
        b_2.e(database, false, true) { connection ->
            insertAllKeysAction(connection, keys)
        }
    }

    override suspend fun updateKey(key: GalnoLioEntity) {
        b_2.e(database, false, true) { connection ->
            updateKeyAction(connection, key)
        }
    }

    override suspend fun shiftPositions(oldPosition: Int, newPosition: Int, excludeName: String) {
        b_2.e(database, false, true) { connection ->
            shiftPositionsAction(connection, oldPosition, newPosition, excludeName)
        }
    }

    class GalnoLioInsertAdapter : r2_2<GalnoLioEntity>() {
        override fun d(): String =
            "INSERT OR REPLACE INTO `telephony_keys` (`id`,`name`,`position`,`origin`,`locked`,`type`,`subType`,`number`,`active`) VALUES (?,?,?,?,?,?,?,?,?)"

        override fun b(statement: c_2, entity: GalnoLioEntity) {
            statement.M(1, entity.keyId)
            statement.M(2, entity.keyName)
            statement.p(3, entity.position.toLong())
            // Enums are stored by name text, which the parse functions below must read back
            // exactly.
            statement.M(4, when (entity.origin) { KeyType.PERSONAL -> "PERSONAL"; KeyType.SHARED -> "SHARED"; KeyType.RESTRICTED_SHARE -> "RESTRICTED_SHARE" })
            statement.p(5, if (entity.locked) 1L else 0L)
            statement.M(6, when (entity.type) { KeyKind.SPEED_DIAL -> "SPEED_DIAL"; KeyKind.FEATURE_CODE -> "FEATURE_CODE" })
            val __tmpSubType = entity.subType
            // A null subType binds SQL NULL rather than a string.
            if (__tmpSubType == null) {
                statement.r(7)
            } else {
                statement.M(7, when (__tmpSubType) { KeyCategory.DIAL -> "DIAL"; KeyCategory.DTMF -> "DTMF" })
            }
            statement.M(8, entity.phoneNumber)
            statement.p(9, if (entity.active) 1L else 0L)
        }
    }

    class GalnoLioDeleteAdapter : r2_2<GalnoLioEntity>()

    companion object {
        /**
         * Unknown stored text throws instead of defaulting, so renaming an enum constant breaks
         * existing rows.
         */
        fun parseDialMode(_value: String): KeyCategory = when (_value) {
            "DIAL" -> KeyCategory.DIAL
            "DTMF" -> KeyCategory.DTMF
            else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: $_value")
        }

        fun parseSharingType(_value: String): KeyType = when (_value) {
            "PERSONAL" -> KeyType.PERSONAL
            "SHARED" -> KeyType.SHARED
            "RESTRICTED_SHARE" -> KeyType.RESTRICTED_SHARE
            else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: $_value")
        }

        fun parseFeatureType(_value: String): KeyKind = when (_value) {
            "SPEED_DIAL" -> KeyKind.SPEED_DIAL
            "FEATURE_CODE" -> KeyKind.FEATURE_CODE
            else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: $_value")
        }
    }
}
