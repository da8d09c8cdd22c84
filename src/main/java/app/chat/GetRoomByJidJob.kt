package app.chat

import app.room2.Room
import logging.Logger

/**
 * Loads a room by jid through deleteRoom, then fills its participant store from the rows that
 * updateRoomTopic returns for the room id; returns null when no room matches.
 */
suspend fun getRoomByJid(
    databaseMgr: DatabaseMgr,
    jid: String,
): Room? {
    val coreDao = databaseMgr.database.coreDao()

    val roomSource = coreDao.deleteRoom(jid)
    return roomSource?.toRoom()?.also { room ->
        Logger.e("DatabaseMgr", "Room found with jid $jid")
        val contactSources = coreDao.updateRoomTopic(room.id)
        // Rows whose toContact yields null are skipped, so the store can end up with fewer
        // contacts than there are rows.
        val contacts = buildList { contactSources.forEach { item ->
            item.toContact()?.let { add(it) }
        } }
        room.participantStore.replaceAll(contacts)
    }
}
