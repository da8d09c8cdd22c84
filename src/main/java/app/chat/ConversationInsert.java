package app.chat;

import h3.a_2;

/**
 * Inserts one conversation through the database's conversation adapter, using the connection
 * passed in by the caller.
 */
public final class ConversationInsert implements nd.l_2 {
    public final ChatDatabaseImpl dao;
    public final MessageMapper conversation;


    public ConversationInsert(ChatDatabaseImpl chatDatabaseImpl, MessageMapper messageMapper) {
        this.dao = chatDatabaseImpl;
        this.conversation = messageMapper;
    }


    @Override
    public final Object e(Object obj) {
        a_2 connection = (a_2) obj;
        od.l_2.e(connection, "_connection");
        MessageMapper messageMapper = this.conversation;
        // Insert conflict handling belongs to the adapter; this class adds no checks of its own.
        this.dao.conversationAdapter.g(connection, messageMapper);
        return yc.c0_2.a;
    }
}
