/*
 * Suspending task-table contract: two list queries, a full delete, a per-id flag update, a delete
 * by id and an upsert.
 */
package app.task.db

import app.model.TaskRoomEntity

interface TaskDao {
    suspend fun insertRecords(): List<TaskRoomEntity>

    suspend fun insertItems(): List<TaskRoomEntity>

    suspend fun deleteAll()

    suspend fun updateByName(id: String)

    suspend fun deleteTaskById(taskId: String)

    suspend fun upsertTask(taskRoomEntity: TaskRoomEntity)
}
