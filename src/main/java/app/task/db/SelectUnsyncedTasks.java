/*
 * Reads the task rows whose needSynchronisation equals 1 when kind is 0, rebuilds a regex match
 * from its groups when kind is 1, and for any other kind adds five named elements to the le.a_2
 * builder it receives. The read uses the same column lookup, per-row mapping and close-in-finally
 * as SelectAllTasks. For non-NULL values its filter is the exact complement of DeleteSyncedTasks,
 * so the rows returned here are the ones that delete keeps. Throwables leave through sneakyThrow
 * unchanged.
 */
package app.task.db;

import androidx.datastore.preferences.protobuf.n1_2;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import app.model.TaskRoomEntity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;

import oe.k_2;
import oe.l_2;
import oe.m_2;
import oe.n_2;
import oe.o_2;
import oe.q_2;

import sanitizer.SdpCleaner;

import vd.w_2;

public final class SelectUnsyncedTasks implements Function1 {
    /**
     * 0 selects the unsynced read, 1 the match rewrite and every other value the builder branch;
     * the argument to invoke must match or the cast throws.
     */
    public final int kind;

    public SelectUnsyncedTasks(int kind) {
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
                        // Rows with needSynchronisation NULL or any value other than 1 are left
                        // out, so the needSynchronisation flag read below is true for every
                        // returned row.
                        SQLiteStatement statement = connection.prepare("SELECT * FROM task WHERE needSynchronisation == 1");
                        ArrayList<TaskRoomEntity> list;
                        try {
                            // Indexes are looked up once by name through n1_2.d and reused for
                            // every row.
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
                            // No matching rows gives an empty list, not null.
                            list = new ArrayList<>();
                            while (statement.step()) {
                                String id = statement.getText(idColumn);
                                long lastUpdate = statement.getLong(lastUpdateColumn);
                                // categoryName and categoryId are read without an isNull check,
                                // while the later text columns map NULL to null.
                                String categoryName = statement.getText(categoryNameColumn);
                                String categoryId = statement.getText(categoryIdColumn);
                                boolean done = (int) statement.getLong(doneColumn) != 0;
                                String conversationJid = statement.isNull(conversationJidColumn) ? null : statement.getText(conversationJidColumn);
                                String roomId = statement.isNull(roomIdColumn) ? null : statement.getText(roomIdColumn);
                                String peerId = statement.isNull(peerIdColumn) ? null : statement.getText(peerIdColumn);
                                String peerJid = statement.isNull(peerJidColumn) ? null : statement.getText(peerJidColumn);
                                String messageId = statement.isNull(messageIdColumn) ? null : statement.getText(messageIdColumn);
                                // Nullable numeric columns become a boxed Long, so NULL stays
                                // distinct from 0.
                                Long messageTimestamp = statement.isNull(messageTimestampColumn) ? null : Long.valueOf(statement.getLong(messageTimestampColumn));
                                String text = statement.isNull(textColumn) ? null : statement.getText(textColumn);
                                // Integer flags map 0 to false and any other value to true.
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
                            // Closed in finally, so an exception from a read or the constructor
                            // still releases the statement.
                            statement.close();
                        }
                        return list;
                    }
                case 1:
                    {
                        MatchResult matchResult = (MatchResult) o;
                        Intrinsics.checkNotNullParameter(matchResult, "matchResult");
                        // Groups 1 and 3 are kept as they are; group 2 is passed to w_2.W and
                        // w_2.Y, and their results frame SdpCleaner.mask, the same as the default
                        // branch of DeleteSyncedTasks.
                        Object prefix = matchResult.getGroupValues().get(1);
                        char firstChar = w_2.W((CharSequence) matchResult.getGroupValues().get(2));
                        String mask = SdpCleaner.mask;
                        char lastChar = w_2.Y((CharSequence) matchResult.getGroupValues().get(2));
                        Object suffix = matchResult.getGroupValues().get(3);
                        // The leading empty string makes the + chain a string concatenation, so
                        // the char values are appended as characters rather than added as numbers.
                        return "" + prefix + firstChar + mask + lastChar + suffix;
                    }
                default:
                    {
                        le.a_2 builder = (le.a_2) o;
                        // The checked parameter name is that of a receiver lambda given to
                        // buildSerialDescriptor; the builder is filled in place and Unit is
                        // returned.
                        Intrinsics.checkNotNullParameter(builder, "$this$buildSerialDescriptor");
                        k_2 primitiveProvider = new k_2();
                        // Each element pairs a fixed name with a q_2 wrapping a new provider
                        // object, added in the order JsonPrimitive, JsonNull, JsonLiteral,
                        // JsonObject, JsonArray; reordering these calls changes the order in which
                        // the builder receives them.
                        le.a_2.a(builder, "JsonPrimitive", new q_2(primitiveProvider));
                        l_2 nullProvider = new l_2();
                        le.a_2.a(builder, "JsonNull", new q_2(nullProvider));
                        m_2 literalProvider = new m_2();
                        le.a_2.a(builder, "JsonLiteral", new q_2(literalProvider));
                        n_2 objectProvider = new n_2();
                        le.a_2.a(builder, "JsonObject", new q_2(objectProvider));
                        o_2 arrayProvider = new o_2();
                        le.a_2.a(builder, "JsonArray", new q_2(arrayProvider));
                        return Unit.INSTANCE;
                    }
            }
        } catch (Throwable thrown) {
            // Also catches the ClassCastException thrown when the argument does not match the
            // kind.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable unchanged, checked ones included.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
