package com.torvitec.infra.database

import app.chat.ChatDao
import app.task.db.TaskDao
import app.jalsavel.GalnoLioDao
import androidx.room.RoomDatabase

/**
 * Accessor names do not match the returned types: coreDao gives ChatDao, chatDao gives
 * GalnoLioDao.
 */
abstract class Database : RoomDatabase() {

    abstract fun coreDao(): ChatDao
    abstract fun chatDao(): GalnoLioDao
    abstract fun favoriteDao(): TaskDao
}
