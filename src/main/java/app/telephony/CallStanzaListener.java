/*
 * Bridges Smack stanza delivery to the call manager. Each received stanza is checked for null,
 * wrapped in a JingleMessageTask and submitted to the manager's executor, so decoding and dispatch
 * run there rather than inside the listener callback.
 */
package app.telephony;

import com.torvitec.infra.manager.webrtc.CallManager;

import kotlin.jvm.internal.Intrinsics;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Hands each received stanza over to the call manager's executor.
 */
public final class CallStanzaListener implements StanzaListener {

    public final CallManager manager;

    public CallStanzaListener(CallManager manager) {
        this.manager = manager;
    }

    @Override
    public final void processStanza(Stanza packet) {

        Intrinsics.checkNotNullParameter(packet, "packet");

        CallManager callManager = manager;
        callManager.executor.submit(new JingleMessageTask(callManager, packet));
    }

}
