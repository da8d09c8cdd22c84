/*
 * Persists a GalnoLioEntity through the chat DAO's insertKey.
 */
package app.chat

import app.telephony2.GalnoLioEntity

suspend fun DatabaseMgr.insertGalnoLio(key: GalnoLioEntity) {
    database.chatDao().insertKey(key)
}
