package app.chat

/**
 * Calls coreDao's deleteContainersOf and then updateRoomCustomData, both with the same id.
 */
suspend fun deleteConversation(
    databaseMgr: DatabaseMgr,
    id: String,
) {
    val coreDao = databaseMgr.database.coreDao()
    coreDao.deleteContainersOf(id)
    coreDao.updateRoomCustomData(id)
}
