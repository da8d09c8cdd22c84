/*
 * Inserts one stored conversation object through the conversationAdapter of a ChatDatabaseImpl, as
 * a function that receives the SQLite connection and returns Unit.
 */
package app.chat;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import androidx.sqlite.SQLiteConnection;

public final class ConversationInsert implements Function1 {
    public final ChatDatabaseImpl dao;
    public final ConversationDataSource conversation;


    public ConversationInsert(ChatDatabaseImpl chatDatabaseImpl, ConversationDataSource messageMapper) {
        this.dao = chatDatabaseImpl;
        this.conversation = messageMapper;
    }


    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection connection = (SQLiteConnection) obj;
        Intrinsics.checkNotNullParameter(connection, "_connection");
        ConversationDataSource messageMapper = this.conversation;
        // The insert runs on the connection passed to invoke rather than on one of its own, and
        // the adapter receives the object stored at construction.
        this.dao.conversationAdapter.insert(connection, messageMapper);
        return Unit.INSTANCE;
    }
}
