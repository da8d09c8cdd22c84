/*
 * Room-backed implementation of TaskDao over the task table. Every method runs its SQL through
 * performSuspending: reads are flagged read-only and run outside a transaction, and writes run
 * inside a transaction. Both list queries share readTasks, which maps columns by position.
 * TaskInsertionAdapter binds the same twenty columns in the same order for INSERT OR REPLACE.
 * Deletion by id and upsert hand their work to DeleteTaskById and TaskUpdateAction.
 */
package app.task.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.model.TaskRoomEntity

class TaskDaoImpl (private val __db: RoomDatabase): TaskDao {
    /**
     * Exposed as a plain JVM field with no getter.
     */
    @JvmField val insertionAdapter: EntityInsertAdapter<TaskRoomEntity> = TaskInsertionAdapter()

    /**
     * Returns every row in whatever order SQLite yields, since there is no ORDER BY; an empty
     * table gives an empty list. use closes the statement even if mapping throws.
     */
    public override suspend fun insertRecords(): List<TaskRoomEntity> = performSuspending(__db, true, false) { _connection ->
        _connection.prepare("SELECT * FROM task").use { _stmt -> readTasks(_stmt) }
    }

    /**
     * Same mapping as above, limited to rows whose needSynchronisation column holds 1; rows stored
     * with 0 are left out.
     */
    public override suspend fun insertItems(): List<TaskRoomEntity> = performSuspending(__db, true, false) { _connection ->
        _connection.prepare("SELECT * FROM task WHERE needSynchronisation = 1").use { _stmt -> readTasks(_stmt) }
    }

    public override suspend fun deleteAll(): Unit = performSuspending(__db,
            false, true) { _connection ->
                val _stmtSql: String = "DELETE FROM task"
                // A single step() executes the DELETE; its returned boolean is discarded.
                _connection.prepare(_stmtSql).use({ _stmt ->
                    _stmt.step()
                })
            }

    /**
     * Marks the row with the given id by setting messageDeleted to 1 instead of removing it; an id
     * that matches no row changes nothing.
     */
    public override suspend fun updateByName(id: String): Unit = performSuspending(__db,
            false, true) { _connection ->
                val _stmtSql: String = "UPDATE task SET messageDeleted=1 WHERE id=?"
                _connection.prepare(_stmtSql).use({ _stmt ->
                    var _argIndex: Int = 1
                    // SQLite parameters are 1-based, so index 1 is the single ? in the WHERE
                    // clause.
                    _stmt.bindText(_argIndex, id)
                    _stmt.step()
                })
            }

    /**
     * The delete itself lives in DeleteTaskById; performSuspending runs it inside a write
     * transaction.
     */
    public override suspend fun deleteTaskById(taskId: String): Unit {
        performSuspending(__db, false, true, DeleteTaskById(taskId))
    }

    public override suspend fun upsertTask(taskRoomEntity: TaskRoomEntity): Unit {
        // TaskUpdateAction receives this DAO and the entity, and it runs inside a write
        // transaction, so its steps commit together.
        performSuspending(__db, false, true, TaskUpdateAction(this, taskRoomEntity))
    }

    private companion object {
        // Reads the rows in the column order of the task table
        fun readTasks(statement: SQLiteStatement): List<TaskRoomEntity> {
            val result = mutableListOf<TaskRoomEntity>()
            // step() returns true while a row is available, so the loop ends after the last row
            // and each row becomes one TaskRoomEntity.
            while (statement.step()) {
                // Indexes 0 to 19 assume that SELECT * returns columns in the table's declared
                // order. Boolean columns are stored as integers, and any nonzero value reads as
                // true. Columns that may be NULL are checked with isNull first, so a NULL in
                // column 5 yields a null field.
                result.add(
                    TaskRoomEntity(
                        statement.getText(0),
                        statement.getLong(1),
                        statement.getText(2),
                        statement.getText(3),
                        statement.getLong(4) != 0L,
                        if (statement.isNull(5)) null else statement.getText(5),
                        if (statement.isNull(6)) null else statement.getText(6),
                        if (statement.isNull(7)) null else statement.getText(7),
                        if (statement.isNull(8)) null else statement.getText(8),
                        if (statement.isNull(9)) null else statement.getText(9),
                        if (statement.isNull(10)) null else statement.getLong(10),
                        if (statement.isNull(11)) null else statement.getText(11),
                        statement.getLong(12) != 0L,
                        if (statement.isNull(13)) null else statement.getText(13),
                        if (statement.isNull(14)) null else statement.getLong(14),
                        statement.getLong(15) != 0L,
                        if (statement.isNull(16)) null else statement.getText(16),
                        statement.getLong(17) != 0L,
                        statement.getLong(18) != 0L,
                        statement.getLong(19) != 0L
                    )
                )
            }
            return result
        }
    }

    /**
     * Supplies the INSERT statement and the binding used when writing TaskRoomEntity rows.
     */
    class TaskInsertionAdapter : EntityInsertAdapter<TaskRoomEntity>() {
        /**
         * OR REPLACE makes this an upsert: a row that conflicts on a key or unique constraint is
         * deleted and the new one is inserted. The twenty placeholders match the twenty bind
         * indexes below.
         */
        public override fun createQuery(): String = "INSERT OR REPLACE INTO `task` (`id`,`lastUpdate`,`categoryName`,`categoryId`,`done`,`conversationJid`,`roomId`,`peerId`,`peerJid`,`messageId`,`messageTimestamp`,`text`,`personalTask`,`title`,`creationDate`,`needSynchronisation`,`taskFileDescriptorInfo`,`fileDescriptorUploaded`,`messageDeleted`,`messageMarkdown`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        /**
         * Bind indexes 1 to 20 follow the column list above and sit one higher than the read
         * indexes in readTasks; for example, done is bound at 5 here and read at position 4 there.
         */
        public override fun bind(statement: SQLiteStatement, entity: TaskRoomEntity) {
            statement.bindText(1, entity.id)
            statement.bindLong(2, entity.lastUpdate)
            statement.bindText(3, entity.categoryName)
            statement.bindText(4, entity.categoryId)
            // Booleans are stored as 1 or 0, which matches the nonzero test in readTasks.
            val _tmp: Int = if (entity.done) 1 else 0
            statement.bindLong(5, _tmp.toLong())
            // Absent nullable fields are written as SQL NULL, which readTasks turns back into null
            // through isNull.
            if (entity.conversationJid == null) {
                statement.bindNull(6)
            } else {
                statement.bindText(6, entity.conversationJid)
            }
            if (entity.roomId == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, entity.roomId)
            }
            if (entity.peerId == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, entity.peerId)
            }
            if (entity.peerJid == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, entity.peerJid)
            }
            if (entity.messageId == null) {
                statement.bindNull(10)
            } else {
                statement.bindText(10, entity.messageId)
            }
            if (entity.messageTimestamp == null) {
                statement.bindNull(11)
            } else {
                statement.bindLong(11, entity.messageTimestamp)
            }
            if (entity.text == null) {
                statement.bindNull(12)
            } else {
                statement.bindText(12, entity.text)
            }
            val _tmp_1: Int = if (entity.personalTask) 1 else 0
            statement.bindLong(13, _tmp_1.toLong())
            if (entity.title == null) {
                statement.bindNull(14)
            } else {
                statement.bindText(14, entity.title)
            }
            if (entity.creationDate == null) {
                statement.bindNull(15)
            } else {
                statement.bindLong(15, entity.creationDate)
            }
            val _tmp_2: Int = if (entity.needSynchronisation) 1 else 0
            statement.bindLong(16, _tmp_2.toLong())
            if (entity.taskFileDescriptorInfo == null) {
                statement.bindNull(17)
            } else {
                statement.bindText(17, entity.taskFileDescriptorInfo)
            }
            val _tmp_3: Int = if (entity.fileDescriptorUploaded) 1 else 0
            statement.bindLong(18, _tmp_3.toLong())
            val _tmp_4: Int = if (entity.messageDeleted) 1 else 0
            statement.bindLong(19, _tmp_4.toLong())
            val _tmp_5: Int = if (entity.messageMarkdown) 1 else 0
            statement.bindLong(20, _tmp_5.toLong())
        }
    }
}
