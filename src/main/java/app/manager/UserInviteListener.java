/*
 * Reacts to incoming messages that carry a UserInviteExtension. Invitations already auto-accepted
 * and delete actions are only logged. Any other invitation goes to a ProcessInvitationCoroutine
 * launched on the infrastructure's services scope, so the listener returns without waiting for
 * processing to finish.
 */
package app.manager;

import logging.Logger;
import app.status.RequestStatus;

import com.torvitec.infra.xmpp.packetextension.managementreceipt.UserInviteExtension;

import infrastructure.Infrastructure;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public final class UserInviteListener implements StanzaListener {
    public final InvitationManager invitationManager;

    public UserInviteListener(InvitationManager invitationManager) {
        this.invitationManager = invitationManager;
    }

    @Override
    public final void processStanza(Stanza stanza) {
        Intrinsics.checkNotNullParameter(stanza, "packet");
        UserInviteExtension inviteExtension = ((Message) stanza).getExtension(UserInviteExtension.class);
        if (inviteExtension != null) {
            RequestStatus requestStatus = inviteExtension.invite.status;
            // The status check comes before the action check, so an auto-accepted invite is
            // dropped whatever its action.
            if (requestStatus == RequestStatus.AUTO_ACCEPTED) {
                Logger.log("InvitationMgr", "UserInviteExtension status auto-accepted >return");
                return;
            }
            // A null action fails the equality test, so it goes on to be processed.
            String action = inviteExtension.getAction();
            if (Intrinsics.areEqual(action, "delete")) {
                Logger.log("InvitationMgr", "UserInviteExtension delete action ==> ignore");
                return;
            }
            // The coroutine uses the default start mode and no extra context, so it runs in the
            // services scope's own context.
            BuildersKt.launch(Infrastructure.InstanceHolder.getInstance().getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> new ProcessInvitationCoroutine(inviteExtension, invitationManager).process(continuation));
        }
    }
}
