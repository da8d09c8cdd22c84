/*
 * Runs one of two jobs, chosen by the kind given at construction, and casts the payload to match.
 * Kind 0 treats the payload as the call manager and replays every stored proposal. Any other kind
 * treats it as a coroutine Job and cancels it.
 */
package app.telephony;

import android.util.Pair;

import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.infra.xmpp.packetextension.initiation.ProposePacketExtension;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;

import java.util.HashMap;

public final class PendingCallTask implements Runnable {

    public final int kind;
    public final Object payload;

    public PendingCallTask(Object obj, int i) {
        this.kind = i;
        this.payload = obj;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 0:
                // Replays the pending proposals, then forgets them
                CallManager callManager = (CallManager) payload;
                HashMap<String, Pair<String, ProposePacketExtension>> pendingProposals =
                        callManager.pendingProposals;
                // Each entry pairs the sender's full JID with its propose, and the bare JID is
                // passed as null. The map is cleared after the loop, so a later run does not
                // replay the same proposals.
                for (Pair<String, ProposePacketExtension> pendingCalls : pendingProposals.values()) {
                    String fromJid = pendingCalls.first;
                    ProposePacketExtension propose = pendingCalls.second;
                    Intrinsics.checkNotNullExpressionValue(propose, "second");
                    callManager.onProposeReceived(fromJid, null, propose);
                }
                pendingProposals.clear();
                return;
            default:
                Job job = (Job) payload;
                // A null payload is accepted and does nothing.
                if (job != null) {
                    job.cancel(null);
                }
        }
    }
}
