/*
 * Declares the storage operations for the key table, plus default methods that combine the basic
 * ones: moving a key by lookup, shift and insert; replacing all rows by delete then insert; and
 * streaming one key kind with repeated results removed.
 */
package app.jalsavel

import app.telephony3.model.KeyKind
import app.telephony2.GalnoLioEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Data Access Object for telephony keys.
 * Provides suspending functions for asynchronous database operations.
 */
interface GalnoLioDao {
    suspend fun insertKey(key: GalnoLioEntity)

    suspend fun updateKey(key: GalnoLioEntity)

    suspend fun deleteAllKeys()

    suspend fun insertAllKeys(keys: List<GalnoLioEntity>)

    fun keysFlowByType(type: KeyKind): Flow<List<GalnoLioEntity>>

    /**
     * Drops any emission whose list equals the previous one, so collectors only react when the
     * result for this kind actually changes.
     */
    fun observeKeysByType(type: KeyKind): Flow<List<GalnoLioEntity>> = keysFlowByType(type).distinctUntilChanged()

    suspend fun deleteAtPosition(position: Int)

    suspend fun findKeyByName(name: String): GalnoLioEntity?

    suspend fun updateGalnoLioWithPositionUpdate(updatedKey: GalnoLioEntity) {
        // Matches the stored key by keyId; when no key is stored, the whole update silently does
        // nothing.
        val existingKey = findKeyByName(updatedKey.keyId) ?: return

        val existingPosition = existingKey.position
        val newPosition = updatedKey.position

        if (existingPosition != newPosition) {
            // The shift runs before the insert, and the moved key is excluded by keyId, so only
            // the other keys are shifted and the moved key lands at its new position.
            shiftPositions(existingPosition, newPosition, updatedKey.keyId)
        }
        insertKey(updatedKey)
    }

    suspend fun deleteAndReorder(updatedKey: GalnoLioEntity) {
        updateKey(updatedKey)
        deleteAtPosition(updatedKey.position)
    }

    suspend fun replaceAllKeys(updatedKey: ArrayList<GalnoLioEntity>) {
        deleteAllKeys()
        insertAllKeys(updatedKey)
    }

    suspend fun shiftPositions(oldPosition: Int, newPosition: Int, excludeName: String)
}
