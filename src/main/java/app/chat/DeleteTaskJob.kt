package app.chat

/**
 * Passes the task name to favoriteDao's updateByName and suspends until it returns.
 */
suspend fun deleteTask(
    databaseMgr: DatabaseMgr,
    name: String,
) {
    databaseMgr.database.favoriteDao().updateByName(name)
}
