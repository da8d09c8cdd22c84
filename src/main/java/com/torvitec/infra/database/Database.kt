package com.torvitec.infra.database

import chat.ChatDao
import app.task.db.TaskDao
import app.jalsavel.GalnoLioDao
import z2.w_2

/**
 * Accessor names do not match the returned types: coreDao gives ChatDao, chatDao gives
 * GalnoLioDao.
 */
abstract class Database : w_2() {

    abstract fun coreDao(): ChatDao
    abstract fun chatDao(): GalnoLioDao
    abstract fun favoriteDao(): TaskDao
}
