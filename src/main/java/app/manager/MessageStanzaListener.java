/*
 * Smack stanza listener that casts each incoming stanza to a Message and forwards it to the chat
 * manager's processMessage with two null arguments and a true flag.
 */
package app.manager;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

import kotlin.jvm.internal.Intrinsics;

public final class MessageStanzaListener implements StanzaListener {
    public final ChatManager chatManager;

    public MessageStanzaListener(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    public final void processStanza(Stanza stanza) {
        Intrinsics.checkNotNullParameter(stanza, "packet");
        chatManager.processMessage((Message) stanza, null, null, true);
    }
}
