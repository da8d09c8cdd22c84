/*
 * Reads every row of the task table into a list of TaskRoomEntity when kind is 0, and for any
 * other kind rewrites a regex match made of dot-separated parts. The read prepares one statement,
 * gets each column index by name once, then steps through the rows copying each column into the
 * twenty-argument constructor, and closes the statement in finally before the list is returned.
 * SelectUnsyncedTasks repeats the same mapping with a WHERE clause, so a column change must be
 * made in both. Throwables leave through sneakyThrow unchanged.
 */
package app.task.db;

import androidx.datastore.preferences.protobuf.n1_2;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import app.model.TaskRoomEntity;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;

import util.StringUtils;

import vd.v_2;

import zc.s_2;

public final class SelectAllTasks implements Function1 {
    /**
     * 0 selects the table read and any other value the match rewrite.
     */
    public final int kind;

    public SelectAllTasks(int kind) {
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
                        SQLiteStatement statement = connection.prepare("SELECT * FROM task");
                        ArrayList<TaskRoomEntity> list;
                        try {
                            // Each name is passed with the statement to n1_2.d once before the
                            // loop, and the returned ints index every getText, getLong and isNull
                            // call below, so the row loop does no name lookups.
                            int idColumn = n1_2.d(statement, "id");
                            int lastUpdateColumn = n1_2.d(statement, "lastUpdate");
                            int categoryNameColumn = n1_2.d(statement, "categoryName");
                            int categoryIdColumn = n1_2.d(statement, "categoryId");
                            int doneColumn = n1_2.d(statement, "done");
                            int conversationJidColumn = n1_2.d(statement, "conversationJid");
                            int roomIdColumn = n1_2.d(statement, "roomId");
                            int peerIdColumn = n1_2.d(statement, "peerId");
                            int peerJidColumn = n1_2.d(statement, "peerJid");
                            int messageIdColumn = n1_2.d(statement, "messageId");
                            int messageTimestampColumn = n1_2.d(statement, "messageTimestamp");
                            int textColumn = n1_2.d(statement, "text");
                            int personalTaskColumn = n1_2.d(statement, "personalTask");
                            int titleColumn = n1_2.d(statement, "title");
                            int creationDateColumn = n1_2.d(statement, "creationDate");
                            int needSynchronisationColumn = n1_2.d(statement, "needSynchronisation");
                            int taskFileDescriptorInfoColumn = n1_2.d(statement, "taskFileDescriptorInfo");
                            int fileDescriptorUploadedColumn = n1_2.d(statement, "fileDescriptorUploaded");
                            int messageDeletedColumn = n1_2.d(statement, "messageDeleted");
                            int messageMarkdownColumn = n1_2.d(statement, "messageMarkdown");
                            // An empty table leaves the loop at once and returns an empty list,
                            // never null.
                            list = new ArrayList<>();
                            while (statement.step()) {
                                // id, categoryName and categoryId are read with no isNull check,
                                // unlike the nullable text columns below.
                                String id = statement.getText(idColumn);
                                // lastUpdate is read as a primitive long; under SQLite a NULL
                                // there would read as 0.
                                long lastUpdate = statement.getLong(lastUpdateColumn);
                                String categoryName = statement.getText(categoryNameColumn);
                                String categoryId = statement.getText(categoryIdColumn);
                                // Flags are stored as integers: 0 gives false and any other value,
                                // such as 1 or 2, gives true.
                                boolean done = (int) statement.getLong(doneColumn) != 0;
                                String conversationJid = statement.isNull(conversationJidColumn) ? null : statement.getText(conversationJidColumn);
                                String roomId = statement.isNull(roomIdColumn) ? null : statement.getText(roomIdColumn);
                                String peerId = statement.isNull(peerIdColumn) ? null : statement.getText(peerIdColumn);
                                String peerJid = statement.isNull(peerJidColumn) ? null : statement.getText(peerJidColumn);
                                String messageId = statement.isNull(messageIdColumn) ? null : statement.getText(messageIdColumn);
                                // messageTimestamp and creationDate keep NULL as a null Long
                                // instead of 0, so callers can tell a missing time from time zero.
                                Long messageTimestamp = statement.isNull(messageTimestampColumn) ? null : Long.valueOf(statement.getLong(messageTimestampColumn));
                                String text = statement.isNull(textColumn) ? null : statement.getText(textColumn);
                                boolean personalTask = (int) statement.getLong(personalTaskColumn) != 0;
                                String title = statement.isNull(titleColumn) ? null : statement.getText(titleColumn);
                                Long creationDate = statement.isNull(creationDateColumn) ? null : Long.valueOf(statement.getLong(creationDateColumn));
                                boolean needSynchronisation = (int) statement.getLong(needSynchronisationColumn) != 0;
                                String taskFileDescriptorInfo = statement.isNull(taskFileDescriptorInfoColumn) ? null : statement.getText(taskFileDescriptorInfoColumn);
                                boolean fileDescriptorUploaded = (int) statement.getLong(fileDescriptorUploadedColumn) != 0;
                                boolean messageDeleted = (int) statement.getLong(messageDeletedColumn) != 0;
                                boolean messageMarkdown = (int) statement.getLong(messageMarkdownColumn) != 0;
                                list.add(new TaskRoomEntity(id, lastUpdate, categoryName, categoryId, done, conversationJid, roomId,
                                        peerId, peerJid, messageId, messageTimestamp, text, personalTask, title, creationDate,
                                        needSynchronisation, taskFileDescriptorInfo, fileDescriptorUploaded, messageDeleted,
                                        messageMarkdown));
                            }
                        } finally {
                            // Runs even when a read or the constructor throws, so the statement is
                            // released before the exception leaves.
                            statement.close();
                        }
                        return list;
                    }
                default:
                    {
                        MatchResult matchResult = (MatchResult) o;
                        Intrinsics.checkNotNullParameter(matchResult, "m");
                        // Four dot-separated parts: keep the first three and replace the last with "x".
                        List parts = v_2.K(matchResult.getValue(), new String[]{"."});
                        // The matched value is passed with "." to v_2.K; only a result of exactly
                        // four parts is rewritten, by passing the first three with "." to s_2.C
                        // and appending ".x", while any other count, such as three or five,
                        // returns the matched text unchanged.
                        return parts.size() == 4 ? StringUtils.concat(s_2.C(parts.subList(0, 3), ".", null, null, null, 62), ".x")
                                : matchResult.getValue();
                    }
            }
        } catch (Throwable thrown) {
            // Catches everything from both branches, including a ClassCastException from an
            // argument of the wrong type for kind.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable unchanged, checked ones included.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
