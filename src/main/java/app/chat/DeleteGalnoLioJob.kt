package app.chat

import app.telephony2.GalnoLioEntity

/**
 * Passes the given entity to chatDao's deleteAndReorder on the database.
 */
suspend fun deleteGalnoLio(
    databaseMgr: DatabaseMgr,
    input: GalnoLioEntity
) {
    val db = databaseMgr.database
    db.chatDao().deleteAndReorder(input)
}
