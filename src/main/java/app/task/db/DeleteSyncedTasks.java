/*
 * Acts as a Function1 whose behaviour is picked by kind: kind 0 runs a DELETE on the task table
 * for each row whose needSynchronisation is not 1, and any other kind rebuilds a regex match from
 * its groups. Any throwable from either branch, checked ones included, leaves invoke unchanged
 * through sneakyThrow.
 */
package app.task.db;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;

import sanitizer.SdpCleaner;

import vd.w_2;

public final class DeleteSyncedTasks implements Function1 {
    /**
     * Fixed at construction; 0 selects the delete and every other value the match rewrite, and the
     * argument to invoke must be the matching type or the cast throws ClassCastException.
     */
    public final int kind;

    public DeleteSyncedTasks(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object o) {
        try {
            switch (this.kind) {
                case 0:
                    {
                        SQLiteConnection connection = (SQLiteConnection) o;
                        Intrinsics.checkNotNullParameter(connection, "_connection");
                        // Rows whose needSynchronisation is NULL survive, since NULL != 1 is not
                        // true in SQL; rows holding 1 are the ones SelectUnsyncedTasks returns.
                        SQLiteStatement statement = connection.prepare("DELETE FROM task WHERE needSynchronisation != 1");
                        try {
                            statement.step();
                        } finally {
                            // Closed in finally, so a failing step still releases the statement.
                            statement.close();
                        }
                        return Unit.INSTANCE;
                    }
                default:
                    {
                        MatchResult matchResult = (MatchResult) o;
                        Intrinsics.checkNotNullParameter(matchResult, "matchResult");
                        Object prefix = matchResult.getGroupValues().get(1);
                        // Groups 1 and 3 are kept as they are; group 2 is passed to w_2.W and
                        // w_2.Y, and their results frame SdpCleaner.mask.
                        char firstChar = w_2.W((CharSequence) matchResult.getGroupValues().get(2));
                        String mask = SdpCleaner.mask;
                        char lastChar = w_2.Y((CharSequence) matchResult.getGroupValues().get(2));
                        Object suffix = matchResult.getGroupValues().get(3);
                        return "" + prefix + firstChar + mask + lastChar + suffix;
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable unchanged, checked ones included.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
