/*
 * Holds one TaskRoomEntity and its owning TaskDaoImpl as a Function1 over a SQLite connection;
 * invoke passes the connection and the entity to the DAO's insertionAdapter.insert and returns
 * Unit.
 */
package app.task.db;

import androidx.sqlite.SQLiteConnection;

import app.model.TaskRoomEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TaskUpdateAction implements Function1 {
    public final TaskDaoImpl this$0;
    public final TaskRoomEntity $update;

    public TaskUpdateAction(TaskDaoImpl taskDaoImpl, TaskRoomEntity taskRoomEntity) {
        this.this$0 = taskDaoImpl;
        this.$update = taskRoomEntity;
    }

    @Override
    public final Object invoke(Object object) {
        SQLiteConnection connection = (SQLiteConnection) object;
        Intrinsics.checkNotNullParameter(connection, "_connection");
        // Nothing here catches or wraps errors, so a failure from insert propagates as thrown.
        this.this$0.insertionAdapter.insert(connection, this.$update);
        return Unit.INSTANCE;
    }
}
