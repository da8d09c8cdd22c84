package app.chat

/**
 * Returns null when updateRoomJid finds nothing or when toContact yields null.
 */
suspend fun getContactByJid(
    databaseMgr: DatabaseMgr,
    jid: String,
) = databaseMgr.database.coreDao().updateRoomJid(jid)?.toContact()
