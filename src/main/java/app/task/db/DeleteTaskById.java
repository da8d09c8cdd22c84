/*
 * Deletes the task row whose id equals the captured task id on the connection passed to invoke,
 * binding the id as parameter 1 and closing the statement in finally. An id with no row deletes
 * nothing and still returns Unit, and exceptions pass through sneakyThrow unchanged.
 */
package app.task.db;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DeleteTaskById implements Function1 {
    public final String $taskId;

    public DeleteTaskById(String str) {
        this.$taskId = str;
    }

    @Override
    public final Object invoke(Object o) {
        try {
            String taskId = this.$taskId;
            SQLiteConnection connection = (SQLiteConnection) o;
            Intrinsics.checkNotNullParameter(connection, "_connection");
            SQLiteStatement statement = connection.prepare("DELETE FROM task WHERE id == ?");
            try {
                // The id is bound as a parameter rather than joined into the SQL text, so quotes
                // inside it are kept as data.
                statement.bindText(1, taskId);
                statement.step();
            } finally {
                statement.close();
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable unchanged, checked ones included.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
